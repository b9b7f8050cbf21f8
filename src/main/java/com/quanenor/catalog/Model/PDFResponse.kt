package com.quanenor.catalog.Model

/**
 * pdf.php's reply: responseCode "200" with the PDF's link in responsemsg, or an error message.
 */
class PDFResponse {
    var responseCode: String = ""
    var responsemsg: String = ""
}
