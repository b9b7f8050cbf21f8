/*
 * Builds a catalog PDF from the products in Common.search_product_from_retrofit_list and lets the
 * user share it. It first measures each product description, one at a time, in an off-screen
 * WebView and stores the height on the product. It then groups products by category and renders a
 * welcome page and, page by page, product pages as HTML, printing each to a PDF under
 * filesDir/"Echo Master" through PdfPrint. The paging fields index, outerIndex, groupSize and
 * currentpages are shared by readProductsOneByOne, LoadData and onSuccess, so pages are printed
 * strictly one after another. After the last page, MergeFiles joins the welcome PDF, the page PDFs
 * and a bundled closing PDF into one file that the share button sends through a chooser.
 */
package com.quanenor.catalog

import android.app.ActionBar
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quanenor.catalog.Adapter.ProductsAdapter
import com.quanenor.catalog.Common.Common
import com.quanenor.catalog.Interface.OnPdfWrite
import com.quanenor.catalog.Interface.RecyclerViewClickListener
import com.quanenor.catalog.Model.MainMenu_Model
import com.quanenor.catalog.Model.Product

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.apache.pdfbox.io.MemoryUsageSetting
import org.apache.pdfbox.multipdf.PDFMergerUtility

/**
 * Serves as the RecyclerViewClickListener for the product list and implements OnPdfWrite, whose
 * onSuccess and onFailure steer the page-by-page printing.
 */
class SharePDFActivity : AppCompatActivity(), RecyclerViewClickListener, OnPdfWrite {

    internal var list: ArrayList<MainMenu_Model>? = null
    internal var share_pdf_btn: TextView? = null
    var webView: WebView? = null
    var welcomeWebView: WebView? = null
    internal var back: ImageView? = null
    var TAG: String = "TAG"
    internal var pd: ProgressDialog? = null
    /**
     * Placeholder text searched for in the product template; every match is replaced by replace
     * followed by the product reference.
     */
    var detect: String = "What is Lorem Ipsum?"
    var replace: String = ""
    /**
     * HTML parts of a product page. LoadFirst and LoadData both write header and footer,
     * readProductsOneByOne output goes into product, and LoadData.onPostExecute joins the three
     * for the page WebView.
     */
    var header: String = ""
    var product: String = ""
    var footer: String = ""
    /**
     * Directory for every PDF part and the merged result; set in onCreate before any print job
     * runs.
     */
    var path: File? = null
    internal var recyclerView: RecyclerView? = null
    internal var adapter: ProductsAdapter? = null
    /**
     * Millisecond timestamp used as the base name of the product page PDF being printed; set in
     * createWebPrintJob and read back in onSuccess to record that file.
     */
    var savedfilename: String = ""
    /**
     * Timestamp base name of the welcome PDF; set in createWelcomeWebPrintJob and read by
     * combinePDFs to merge and then delete that file.
     */
    var welcomeSavedfilename: String = ""
    /**
     * Name of the merged PDF, built in combinePDFs and used by the share button to find the file.
     */
    var savedname: String = ""
    var first: String = ""
    /**
     * Holds one single-entry map per category that has products, in the order of
     * Common.categoryModelArrayList; outerIndex selects the group being printed.
     */
    var groupedData = ArrayList<HashMap<String, ArrayList<Product>>>()
    /**
     * Running page number written into each page footer; it is never reset between groups, so
     * numbering continues across categories.
     */
    var currentpages: Int = 1
    /**
     * Position of the next unprinted product within the current group; readProductsOneByOne
     * advances it and onSuccess resets it to 0 when moving to the next group.
     */
    var index: Int = 0
    var outerIndex = 0
    /**
     * Size of the current group, set by readProductsOneByOne and compared with index in onSuccess
     * to decide whether the group has more pages.
     */
    var groupSize = 0
    /**
     * Cursor over Common.search_product_from_retrofit_list during height measurement; when it
     * reaches the list size, measuring is over and WebView finishes mean rendered pages.
     */
    var loadingProductCount = 0
    /**
     * Page PDFs in the order they were printed, which is also the order they are merged in.
     */
    var filesToCombine = ArrayList<File>()

    /**
     * Shows a non-cancelable progress dialog that stays up until combinePDFs or onFailure
     * dismisses it. It then wires the list and buttons, stores today's date and starts measuring
     * product heights.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_pdf)

        findViewById<View>(R.id.back).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@SharePDFActivity, CreateCatalogActivity::class.java)
            // CLEAR_TOP removes any activities above an existing CreateCatalogActivity in the
            // task, and finish closes this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        })
        path = File(this.filesDir, "Echo Master")
        pd = ProgressDialog(this@SharePDFActivity)
        pd!!.setMessage("Preparing PDF")
        pd!!.setCancelable(false)
        pd!!.show()
        share_pdf_btn = findViewById<TextView>(R.id.share_pdf_btn)
        share_pdf_btn!!.setOnClickListener { view -> sharePdfUsingChooser(view) }
        recyclerView = findViewById<RecyclerView>(R.id.share_pdf_recyclerview)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setLayoutManager(LinearLayoutManager(this@SharePDFActivity))
        adapter =
            ProductsAdapter(this, Common.search_product_from_retrofit_list, this)
        recyclerView?.setAdapter(adapter)
        // Must run before StartCreatingPdf, because LoadFirst later splits Common.current_date
        // into its parts.
        funCurrentDate()
        StartCreatingPdf()
    }

    /**
     * Stores today's date as yyyy-MM-dd in Common.current_date; LoadFirst relies on this exact
     * order of parts.
     */
    internal fun funCurrentDate() {
        val calendar = Calendar.getInstance()
        val simpledateformat = SimpleDateFormat("yyyy-MM-dd")
        Common.current_date = simpledateformat.format(calendar.getTime())
    }

    /**
     * Buckets products by comparing categoryId, parsed with toInt, to each category id. A product
     * whose id matches no category is left out, a category with no products gets no entry, and a
     * non-numeric categoryId throws here.
     */
    private fun groupData() {
        for (categoryModel in Common.categoryModelArrayList) {
            val data = ArrayList<Product>()
            for (product in Common.search_product_from_retrofit_list) {
                if (product.categoryId.toInt() == categoryModel.id) {
                    data.add(product)
                }
            }
            if (data.isNotEmpty()) {
                val hashMap = HashMap<String, ArrayList<Product>>()
                hashMap[categoryModel.name] = data
                groupedData.add(hashMap)
            }
        }
        // Both tasks use execute, so on the default serial executor LoadFirst's background work
        // finishes before LoadData's starts; the welcome page and the first product page are then
        // rendered in separate WebViews.
        LoadFirst().execute()
        LoadData().execute()
    }

    /**
     * Measures description heights one product at a time: each description goes into the
     * productheight template, the WebView loads it, and the finish callback stores the reported
     * height and loads the next product. The same WebView later renders product pages for
     * printing, so its onPageFinished serves both phases.
     */
    private fun StartCreatingPdf() {
        webView = WebView(this@SharePDFActivity)
        webView!!.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

                // Any finished URL other than the asset base URL is treated as a height report;
                // finishes at the base URL skip this block and fall through to the print check
                // below.
                if (url != "file:///android_asset/") {
                    // The measured description height is read from the URL after '='
                    Common.search_product_from_retrofit_list[loadingProductCount].productDesHeight =
                        url.split("=")[1].toInt() + 7

                    Log.i(
                        TAG,
                        "page finished loading $url ${Common.search_product_from_retrofit_list[loadingProductCount].productDesHeight}"
                    )
                    // After the last product, groupData builds the groups and starts rendering;
                    // the return skips the print check because this finish was a height report,
                    // not a rendered page.
                    loadingProductCount++

                    if (loadingProductCount == Common.search_product_from_retrofit_list.size) {
                        groupData()
                        return
                    } else {
                        // Otherwise the next description goes into a fresh copy of the template,
                        // replacing every 'Echo Master' in it.
                        var html = loadWords(R.raw.productheight).replace(
                            "Echo Master",
                            Common.search_product_from_retrofit_list[loadingProductCount].catalogDescription,
                            false
                        )
                        webView!!.loadDataWithBaseURL(
                            "file:///android_asset/",
                            html,
                            "text/HTML",
                            "UTF-8",
                            null
                        )
                    }
                }

                // Only reached for finishes at the base URL; once every height is stored, such a
                // finish is a rendered product page loaded by LoadData, so it is printed.
                if (loadingProductCount == Common.search_product_from_retrofit_list.size) {
                    createWebPrintJob(view)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.i(TAG, "page finished with HTTP error ")

            }

            // Returning false lets this WebView follow every navigation itself instead of handing
            // it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        )
        webView!!.getSettings().setJavaScriptEnabled(true)

        // The first product is loaded here. With an empty list the index access throws, the catch
        // only prints it, and no page loads.
        try {
            var html = loadWords(R.raw.productheight).replace(
                "Echo Master",
                Common.search_product_from_retrofit_list[loadingProductCount].catalogDescription,
                false
            )
            webView!!.loadDataWithBaseURL(
                "file:///android_asset/",
                html,
                "text/HTML",
                "UTF-8",
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads a raw resource line by line and rejoins it with '\n' after every line. An IOException
     * is swallowed and whatever was read so far is returned. Each call reopens the resource, so
     * templates are read again for every product.
     */
    private fun loadWords(res: Int): String {
        val buf = StringBuilder()
        val inputStream: InputStream
        try {
            inputStream = resources.openRawResource(res)
            val `in`: BufferedReader = BufferedReader(
                InputStreamReader(inputStream)
            )
            var line: String? = `in`.readLine()
            while (line != null) {
                buf.append(line)
                buf.append('\n')
                line = `in`.readLine()
            }
            `in`.close()
        } catch (ignored: IOException) {
        }
        return buf.toString()
    }


    /**
     * Builds the HTML for one page of a group, starting at the shared index. The first product
     * always goes in, then up to three more while the summed productDesHeight stays at or under
     * 235. It advances index past every product written, sets groupSize for onSuccess, and returns
     * an empty string once index equals the group size. Example: heights 100, 90, 60 give 100,
     * then 190 (fits), then 250 (over), so two products go on this page and the third opens the
     * next one.
     */
    private fun readProductsOneByOne(key: String, products: ArrayList<Product>): String {
        var height = 0
        val buf = StringBuilder()
        groupSize = products.size
        if (index != products.size) {
            buf.append("<div class='abc'>&nbsp;</div>")
            buf.append('\n')
            // The category name heads every page of the group.
            buf.append("<div style = \"margin-top: 20mm; \">$key</div>")
            buf.append('\n')

            // Image URL is BASE_URL, the cover image id, "-large_default/", the reference and
            // ".jpg".
            var imagename: String =
                Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"

            height += products[index].productDesHeight
            // Fills the product template: detect gets the reference, 'your text here' gets the
            // description and 'imagename' gets the image URL, with every occurrence of each
            // replaced.
            var product: String = loadWords(R.raw.product).replace(
                detect,
                replace + products[index].reference,
                false
            )
                .replace("your text here", products[index].catalogDescription, false)
                .replace("imagename", imagename, false)
            Log.i("Product", products[index].reference)
            buf.append(product)
            buf.append('\n')

            index++


            if (index < products.size) {

                imagename =
                    Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"

                height += products[index].productDesHeight
                // The candidate's height is already added before this check, so on overflow height
                // stays above 235 until it is pinned in the else branch.
                if (height <= 235) {
                    product = loadWords(R.raw.product).replace(
                        detect,
                        replace + products[index].reference,
                        false
                    )
                        .replace("your text here", products[index].catalogDescription, false)
                        .replace("imagename", imagename, false)
                    Log.i("Product", products[index].reference)
                    buf.append(product)
                    buf.append('\n')

                    index++

                    if (index < products.size) {
                        imagename =
                            Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"
                        height += products[index].productDesHeight
                        if (height <= 235) {
                            product = loadWords(R.raw.product).replace(
                                detect,
                                replace + products[index].reference,
                                false
                            )
                                .replace(
                                    "your text here",
                                    products[index].catalogDescription,
                                    false
                                )
                                .replace("imagename", imagename, false)
                            Log.i("Product", products[index].reference)
                            buf.append(product)
                            buf.append('\n')
                            index++

                            if (index < products.size) {
                                imagename =
                                    Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"
                                height += products[index].productDesHeight
                                if (height <= 235) {
                                    product = loadWords(R.raw.product).replace(
                                        detect,
                                        replace + products[index].reference,
                                        false
                                    )
                                        .replace(
                                            "your text here",
                                            products[index].catalogDescription,
                                            false
                                        )
                                        .replace("imagename", imagename, false)
                                    Log.i("Product", products[index].reference)
                                    buf.append(product)
                                    buf.append('\n')
                                    index++
                                } else {
                                    // On overflow the product is not written and index stays on
                                    // it, so it opens the next page. Height is pinned to 235 so
                                    // the end-of-page check adds no second page break.
                                    height += products[index].productDesHeight
                                    height = 235

                                    buf.append("<div style = \"page-break-after: always; \">&nbsp;</div>")
                                    buf.append('\n')

                                }
                            }
                        } else {
                            height += products[index].productDesHeight
                            height = 235

                            buf.append("<div style = \"page-break-after: always; \">&nbsp;</div>")
                            buf.append('\n')

                        }
                    }
                } else {
                    height += products[index].productDesHeight
                    height = 235

                    buf.append("<div style = \"page-break-after: always; \">&nbsp;</div>")
                    buf.append('\n')

                }
            }

            // A page that ended below the limit still gets a page break; a page that sums to
            // exactly 235 without overflow gets none.
            if (height < 235) {
                buf.append("<div style = \"page-break-after: always; \">&nbsp;</div>")
                buf.append('\n')

            }

            // Page numbers come from the shared currentpages, so they keep counting across groups
            // and LoadData runs.
            buf.append("<div class='xyz'>Page " + currentpages + "</div>")
            buf.append('\n')
            currentpages++

        }
        return buf.toString()
    }


    /**
     * Lays out every product of the shared list in one HTML string, up to four per page under a
     * 260 limit. Each page is padded with a spacer div instead of a page break. The heading is
     * Common.category unless it is null or 'Select Categories'. The image id comes from the first
     * entry of images, so a product without images throws. Page numbers use the local pagecounter,
     * not currentpages.
     */
    private fun readProducts(): String {
        val buf = StringBuilder()
        var index = 0
        var pagecounter = 1


        var categorie = ""
        if (Common.category != null && Common.category != "Select Categories") {
            categorie = Common.category
        }
        val size: Int = Common.search_product_from_retrofit_list.size


        Log.i("TAG", "" + size / 4)
        while (index != size) {
            var height = 0
            buf.append("<div class='abc'>&nbsp;</div>")
            buf.append('\n')

            buf.append("<div>" + categorie + "</div>")
            buf.append('\n')



            var imagename =
                Common.BASE_URL + Common.search_product_from_retrofit_list[index].images.get(
                    0
                ).id + "-large_default/" + Common.search_product_from_retrofit_list[index].reference + ".jpg"

            height += Common.search_product_from_retrofit_list[index].productDesHeight
            var product: String = loadWords(R.raw.product).replace(
                detect,
                replace + Common.search_product_from_retrofit_list[index].reference,
                false
            )
                .replace(
                    "your text here",
                    Common.search_product_from_retrofit_list[index].catalogDescription,
                    false
                )
                .replace("imagename", imagename, false)
            buf.append(product)
            buf.append('\n')

            index++


            if (index < size) {
                imagename =
                    Common.BASE_URL + Common.search_product_from_retrofit_list[index].images.get(
                        0
                    ).id + "-large_default/" + Common.search_product_from_retrofit_list[index].reference + ".jpg"
                height += Common.search_product_from_retrofit_list[index].productDesHeight
                if (height <= 260) {
                    product = loadWords(R.raw.product).replace(
                        detect,
                        replace + Common.search_product_from_retrofit_list[index].reference,
                        false
                    )
                        .replace(
                            "your text here",
                            Common.search_product_from_retrofit_list[index].catalogDescription,
                            false
                        )
                        .replace("imagename", imagename, false)
                    buf.append(product)
                    buf.append('\n')

                    index++

                    if (index < size) {
                        imagename =
                            Common.BASE_URL + Common.search_product_from_retrofit_list[index].images.get(
                                0
                            ).id + "-large_default/" + Common.search_product_from_retrofit_list[index].reference + ".jpg"
                        height += Common.search_product_from_retrofit_list[index].productDesHeight
                        if (height <= 260) {
                            product = loadWords(R.raw.product).replace(
                                detect,
                                replace + Common.search_product_from_retrofit_list[index].reference,
                                false
                            )
                                .replace(
                                    "your text here",
                                    Common.search_product_from_retrofit_list[index].catalogDescription,
                                    false
                                )
                                .replace("imagename", imagename, false)
                            buf.append(product)
                            buf.append('\n')
                            index++

                            if (index < size) {
                                imagename =
                                    Common.BASE_URL + Common.search_product_from_retrofit_list[index].images.get(
                                        0
                                    ).id + "-large_default/" + Common.search_product_from_retrofit_list[index].reference + ".jpg"
                                height += Common.search_product_from_retrofit_list[index].productDesHeight
                                if (height <= 260) {
                                    product = loadWords(R.raw.product).replace(
                                        detect,
                                        replace + Common.search_product_from_retrofit_list[index].reference,
                                        false
                                    )
                                        .replace(
                                            "your text here",
                                            Common.search_product_from_retrofit_list[index].catalogDescription,
                                            false
                                        )
                                        .replace("imagename", imagename, false)
                                    buf.append(product)
                                    buf.append('\n')
                                    index++
                                } else {
                                    // Spacer height is 265 minus the height before the product
                                    // that did not fit. Example: heights 120, 100, 80 reach 300 at
                                    // the third; 300 - 80 = 220 and 265 - 220 = 45, so a 45 mm
                                    // spacer is written.
                                    var remainingHeight =
                                        height - Common.search_product_from_retrofit_list[index].productDesHeight
                                    remainingHeight = 265 - remainingHeight

                                    // replace swaps every '60' in the template, and '60mm' is the
                                    // only one in it.
                                    var div =
                                        "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                                    div = div.replace("60", remainingHeight.toString(), false)
                                    buf.append(div)
                                    buf.append('\n')
                                    height = 260

                                }
                            }
                        } else {
                            var remainingHeight =
                                height - Common.search_product_from_retrofit_list[index].productDesHeight
                            remainingHeight = 265 - remainingHeight

                            var div = "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                            div = div.replace("60", remainingHeight.toString(), false)
                            buf.append(div)
                            buf.append('\n')
                            height = 260

                        }
                    }
                } else {
                    var remainingHeight =
                        height - Common.search_product_from_retrofit_list[index].productDesHeight
                    remainingHeight = 265 - remainingHeight

                    var div = "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                    div = div.replace("60", remainingHeight.toString(), false)
                    buf.append(div)
                    buf.append('\n')
                    height = 260

                }
            }

            // Also reached after an overflow, because height was set to 260; this adds a further 5
            // mm spacer. Without overflow it pads the page out to 265.
            if (height <= 260) {
                var remainingHeight = 265 - height

                var div = "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                div = div.replace("60", remainingHeight.toString(), false)
                buf.append(div)
                buf.append('\n')
            }

            buf.append("<div class='xyz'>Page# " + pagecounter + "</div>")
            buf.append('\n')
            pagecounter++

        }
        return buf.toString()
    }

    /**
     * Uses the same layout as readProducts for one group, with the group key as heading, a 265
     * limit and the cover image id. It keeps its own local index and writes all pages of the group
     * in one call, each ending with a number from currentpages and a page break.
     */
    private fun readProductsByGroup(key: String, products: ArrayList<Product>): String {
        val buf = StringBuilder()


        val size: Int = products.size


        Log.i("TAG", "" + size / 4)

        var index = 0
        while (index != size) {
            var height = 0
            buf.append("<div class='abc'>&nbsp;</div>")
            buf.append('\n')

            buf.append("<div>" + key + "</div>")
            buf.append('\n')


            var imagename =
                Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"

            height += products[index].productDesHeight
            var product: String = loadWords(R.raw.product).replace(
                detect,
                replace + products[index].reference,
                false
            )
                .replace("your text here", products[index].catalogDescription, false)
                .replace("imagename", imagename, false)
            Log.i("Product", products[index].reference)
            buf.append(product)
            buf.append('\n')

            index++


            if (index < size) {
                imagename =
                    Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"
                height += products[index].productDesHeight
                if (height <= 265) {
                    product = loadWords(R.raw.product).replace(
                        detect,
                        replace + products[index].reference,
                        false
                    )
                        .replace("your text here", products[index].catalogDescription, false)
                        .replace("imagename", imagename, false)
                    Log.i("Product", products[index].reference)
                    buf.append(product)
                    buf.append('\n')

                    index++

                    if (index < size) {
                        imagename =
                            Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"
                        height += products[index].productDesHeight
                        if (height <= 265) {
                            product = loadWords(R.raw.product).replace(
                                detect,
                                replace + products[index].reference,
                                false
                            )
                                .replace(
                                    "your text here",
                                    products[index].catalogDescription,
                                    false
                                )
                                .replace("imagename", imagename, false)
                            Log.i("Product", products[index].reference)
                            buf.append(product)
                            buf.append('\n')
                            index++

                            if (index < size) {
                                imagename =
                                    Common.BASE_URL + products[index].theCoverImageId + "-large_default/" + products[index].reference + ".jpg"
                                height += products[index].productDesHeight
                                if (height <= 265) {
                                    product = loadWords(R.raw.product).replace(
                                        detect,
                                        replace + products[index].reference,
                                        false
                                    )
                                        .replace(
                                            "your text here",
                                            products[index].catalogDescription,
                                            false
                                        )
                                        .replace("imagename", imagename, false)
                                    Log.i("Product", products[index].reference)
                                    buf.append(product)
                                    buf.append('\n')
                                    index++
                                } else {
                                    // Spacer height is 265 minus the height before the rejected
                                    // product; height is then set to 265 so the check after these
                                    // blocks adds nothing.
                                    var remainingHeight = height - products[index].productDesHeight
                                    remainingHeight = 265 - remainingHeight

                                    var div =
                                        "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                                    div = div.replace("60", remainingHeight.toString(), false)
                                    buf.append(div)
                                    buf.append('\n')
                                    height = 265

                                }
                            }
                        } else {
                            var remainingHeight = height - products[index].productDesHeight
                            remainingHeight = 265 - remainingHeight

                            var div = "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                            div = div.replace("60", remainingHeight.toString(), false)
                            buf.append(div)
                            buf.append('\n')
                            height = 265

                        }
                    }
                } else {
                    var remainingHeight = height - products[index].productDesHeight
                    remainingHeight = 265 - remainingHeight

                    var div = "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                    div = div.replace("60", remainingHeight.toString(), false)
                    buf.append(div)
                    buf.append('\n')
                    height = 265

                }
            }

            // Pads a page that ended without overflow out to 265 mm.
            if (height < 265) {
                var div = "<div style = \"height : 60mm; width : 100%; \">&nbsp;</div>"
                div = div.replace("60", (265 - height).toString(), false)
                buf.append(div)
                buf.append('\n')

            }

            buf.append("<div class='xyz'>Page " + currentpages + "</div>")
            buf.append('\n')
            buf.append("<div style = \"page-break-after: always; \">&nbsp;</div>")
            buf.append('\n')
            currentpages++

        }
        return buf.toString()
    }

    /**
     * Shares the merged PDF named from savedname through a FileProvider URI whose authority is the
     * package name plus '.provider', granting read access to the receiving app. The file must lie
     * in a directory that provider exposes, and any exception is only logged.
     */
    fun sharePdfUsingChooser(v: View) {
        try {
            val pdfFile = File(path, "$savedname.pdf")
            if (pdfFile.exists()) Log.i(TAG, "Hehehehe")
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "application/pdf"
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val pdfUri = FileProvider.getUriForFile(
                this@SharePDFActivity,
                applicationContext.packageName + ".provider",
                pdfFile
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri)
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    resources.getText(R.string.app_name)
                )
            )
        } catch (e: Exception) {
            Log.i("TAG", e.toString())
        }
    }

    /**
     * Opens a full-screen dialog for the product at the clicked position, showing its name, 'Part#
     * ' and reference, and a cover image loaded by Glide. A link opens the product's urlString
     * with ACTION_VIEW.
     */
    private fun showProductDialog(position: Int) {
        val product = Common.search_product_from_retrofit_list[position]
        if (product != null) {
            val dialog = Dialog(this@SharePDFActivity)
            dialog.getWindow()!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestWindowFeature has to come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.product_dialog)
            dialog.setCanceledOnTouchOutside(false)
            val productNameTextView =
                dialog.findViewById<TextView>(R.id.productNameTextView)
            val productReferenceTextView =
                dialog.findViewById<TextView>(R.id.productReferenceTextView)
            val productLearnMoreTextView =
                dialog.findViewById<TextView>(R.id.productLearnMoreTextView)
            productNameTextView?.setText(product.name)
            productReferenceTextView?.setText("Part# " + product.reference)
            productLearnMoreTextView?.setOnClickListener(View.OnClickListener {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(product.urlString))
                startActivity(intent)
            })
            val productImageView =
                dialog.findViewById<ImageView>(R.id.productImageView)
            if (productImageView != null) {
                val imageUrl =
                    Common.BASE_URL + product.theCoverImageId + "-large_default/" + product.reference + ".jpg"
                Glide.with(this@SharePDFActivity).asBitmap().load(imageUrl)
                    .into(productImageView)
            }
            val productCloseButton =
                dialog.findViewById<ImageView>(R.id.productCloseButton)
            productCloseButton?.setOnClickListener(View.OnClickListener { dialog.dismiss() })
            dialog.show()
            dialog.getWindow()
                ?.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * A row tap opens the detail dialog for that position; onViewClicked below does nothing.
     */
    override fun onRowClicked(position: Int) {
        showProductDialog(position)
    }

    override fun onViewClicked(v: View?, position: Int) {
    }

    /**
     * Builds savedname from Common.makes, model, year and category, strips spaces, then merges the
     * welcome PDF, the page PDFs in list order and the given stream into path/savedname.pdf. The
     * welcome PDF must already exist when this runs. On success it dismisses the progress dialog,
     * deletes the part files and returns whether deleting the welcome PDF worked. On any exception
     * it dismisses the dialog and returns false, leaving the parts in place.
     */
    private fun combinePDFs(pdfFiles: ArrayList<File>, file: InputStream): Boolean {

        if (Common.makes != null) {
            savedname = Common.makes
        }
        if (Common.model != null) {
            savedname = savedname + Common.model
        }
        if (Common.year != null) {
            savedname = savedname + Common.year
        }


        if (Common.category != null) {
            var category: String
            // Any non-null category is used here, including 'Select Categories'. Example: "Brake
            // Pads and Rotors" is cut to "Brake Pads and ", which becomes "BrakePadsand" once
            // spaces are stripped.
            if (Common.category.length > 15) {
                category = Common.category
                category = category.substring(0, 15)
            } else {
                category = Common.category

            }
            savedname = savedname + category
        }


        savedname = savedname.replace(" ", "")
        val mergerUtility = PDFMergerUtility()
        try {

            val destinationFile = File(path, "$savedname.pdf")
            val welcomePdf = File(path, "$welcomeSavedfilename.pdf")


            mergerUtility.addSource(welcomePdf)
            for (pdfFile in pdfFiles) {
                mergerUtility.addSource(pdfFile)
            }

            mergerUtility.addSource(file)



            // use closes the file after the merge or an error.
            FileOutputStream(destinationFile).use { fileOutputStream: OutputStream ->
                mergerUtility.destinationStream = fileOutputStream
                // setupTempFileOnly buffers the merge in temporary files rather than main memory,
                // which keeps large catalogs off the heap.
                mergerUtility.mergeDocuments(MemoryUsageSetting.setupTempFileOnly())
            }
            pd!!.dismiss()


            // Part files are deleted only after the merged file was written without an exception.
            for (pdfFile in pdfFiles) {
                pdfFile.delete()
            }
            return welcomePdf.delete()


        } catch (e: Exception) {
            Log.i("TAG", e.toString())
            pd!!.dismiss()

            e.printStackTrace()
            return false
        }
    }

    /**
     * Turns the rendered welcome page into a print adapter and writes it to a timestamped PDF on a
     * pool thread. welcomeSavedfilename is set before the task starts, so combinePDFs later finds
     * the same file.
     */
    private fun createWelcomeWebPrintJob(webView: WebView) {
        try {
            val jobName = getString(R.string.app_name) + " WelcomeDocument"
            val printAdapter: PrintDocumentAdapter
            // The overload that takes a job name exists from Lollipop on; older versions fall back
            // to the deprecated no-argument adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                printAdapter = webView.createPrintDocumentAdapter(jobName)
            } else {
                printAdapter = webView.createPrintDocumentAdapter()
            }

            welcomeSavedfilename = "" + System.currentTimeMillis()
            PrintWelcomeData().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                printAdapter
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("TAG", e.toString())
        }
    }

    /**
     * Prints the page currently rendered in the WebView. savedfilename is set before the task
     * starts, so onSuccess records the file that was just written.
     */
    private fun createWebPrintJob(webView: WebView) {

        try {
            val jobName = getString(R.string.app_name) + " Document"
            val printAdapter: PrintDocumentAdapter
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                printAdapter = webView.createPrintDocumentAdapter(jobName)
            } else {
                printAdapter = webView.createPrintDocumentAdapter()
            }

            savedfilename = "" + System.currentTimeMillis()
            PrintData().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                printAdapter
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("TAG", e.toString())
        }
    }


    /**
     * Prints on a pool thread at A4 size, 600 dpi and no margins; the true flag is passed only
     * here, while PrintData passes false.
     */
    inner class PrintWelcomeData : AsyncTask<PrintDocumentAdapter, Void, String?>() {
        override fun doInBackground(vararg params: PrintDocumentAdapter): String {
            val attributes = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()

            val pdfPrint = PdfPrint(attributes, this@SharePDFActivity, true)
            // path!! relies on onCreate having set path before any print task runs.
            pdfPrint.printNew(params[0], path!!, "$welcomeSavedfilename.pdf", cacheDir.path)
            return ""
        }
    }

    inner class PrintData : AsyncTask<PrintDocumentAdapter, Void, String?>() {
        override fun doInBackground(vararg params: PrintDocumentAdapter): String {
            val attributes = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()

            val pdfPrint = PdfPrint(attributes, this@SharePDFActivity, false)
            pdfPrint.printNew(params[0], path!!, "$savedfilename.pdf", cacheDir.path)
            return ""
        }

    }

    /**
     * Advances the paging after a PDF write. Welcome writes are ignored; each page file is
     * recorded in order, then the same group continues, the next group starts at index 0, or the
     * merge runs after the last page of the last group. Example: a group of 5 printed as 3 then 2,
     * followed by a group of 2, gives three page files, with the merge starting after the third.
     */
    override fun onSuccess(isWelcomePage: Boolean) {
        if (isWelcomePage) {
            return
        }
        filesToCombine.add(File(path, "$savedfilename.pdf"))
        // groupSize was set by the readProductsOneByOne call that built the page just written.
        if (index < groupSize) {
            LoadData().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
            )
        } else if (outerIndex < groupedData.size - 1) {
            index = 0
            outerIndex++
            LoadData().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
            )
        } else {
            MergeFiles().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                ""
            )

        }
    }

    /**
     * Ends the run after a failed write by hiding the progress dialog; nothing is retried and no
     * merge starts.
     */
    override fun onFailure() {
        pd!!.dismiss()
        Log.i("TAG", "FAILURE")
    }

    /**
     * Shows a long toast whose message text, found through android.R.id.message in the toast's
     * view, is tinted teal_blue.
     */
    fun showToast(msg: String){
        val toast = Toast.makeText(this@SharePDFActivity, msg, Toast.LENGTH_LONG)
        val vToast = toast.view.findViewById<TextView>(android.R.id.message)
        vToast.setTextColor(resources.getColor(R.color.teal_blue))
        toast.show()
    }

    /**
     * Writes the string to a new timestamped .html file in 'Echo Master Catalogs' under external
     * storage, creating the folder if needed. An IOException is only printed, leaving the file
     * partial or absent.
     */
    fun exportTextFile(sBody: String) {
        try {
            val root = Environment.getExternalStorageDirectory().absolutePath + "/Echo Master Catalogs/"
            val dir = File(root)
            dir.mkdirs()
            val fileName = System.currentTimeMillis().toString() + ".html"
            val file = File(dir, fileName)
            val writer = FileWriter(file)
            writer.append(sBody)
            writer.flush()
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs combinePDFs on a pool thread with the bundled 'last' raw resource as the final pages.
     * Back on the main thread, it shows a toast only when the merge returned true.
     */
    inner class MergeFiles : AsyncTask<String, Void?, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")
        }

        override fun doInBackground(vararg params: String): Boolean {
            // The merge reads the stream before it returns; use then closes it.
            return resources.openRawResource(R.raw.last).use { inputStream ->
                combinePDFs(filesToCombine, inputStream)
            }

        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            if(result){
                showToast("PDF saved successfully")
            }
            Log.i("TAG", "SUCCESS")
        }
    }

    /**
     * Prepares the welcome page: background work fills the first template with a title and a date,
     * then onPostExecute renders header, first and footer in a new WebView whose finish triggers
     * the welcome print.
     */
    inner class LoadFirst : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")
        }

        override fun doInBackground(vararg params: String): String {

            var title = ""

            // Makes, model and year are joined with single spaces, for example "A", "B" and "C"
            // give "A B C".
            if (Common.makes != null) {
                title = Common.makes
            }


            if (Common.model != null) {
                title += " " + Common.model
            }
            if (Common.year != null) {
                title += " " + Common.year

            }
            var subtitle = ""
            var catName = ""
            // The subtitle keeps a leading space, and 'Select Categories' counts as no category.
            if (Common.category != null && Common.category != "Select Categories") {
                catName = " " + Common.category
                subtitle = catName
            }

            // Common.current_date is yyyy-MM-dd, so parts 0, 1 and 2 are year, month and day; they
            // are reordered to MM-dd-yyyy, and a date in another format breaks this indexing.
            val datedtls: Array<String> = Common.current_date.split("-").toTypedArray()
            val month: String = datedtls[1]
            val day: String = datedtls[2]
            val year: String = datedtls[0]

            val datePublished = "$month-$day-$year"
            // The title is empty only when makes, model and year are all null; then only the
            // subtitle shows. Otherwise the two are joined by a line break.
            val search = if (title.length == 0) subtitle else title + "<br/>" + subtitle


            header = loadWords(R.raw.header)


            // Every 'Search' and 'DDDD' in the template is replaced.
            first = loadWords(R.raw.first).replace("Search", search, false)
                .replace("DDDD", datePublished, false)
            footer = loadWords(R.raw.footer)


            return ""
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)

            welcomeWebView = WebView(this@SharePDFActivity)
            welcomeWebView!!.webViewClient = object : WebViewClient() {
                // Prints the welcome page once it has been rendered
                override fun onPageFinished(view: WebView, url: String) {
                    createWelcomeWebPrintJob(view)
                }
            }
            welcomeWebView!!.settings.javaScriptEnabled = true
            welcomeWebView!!.loadDataWithBaseURL(
                "file:///android_asset/",
                header + first + footer,
                "text/HTML",
                "UTF-8",
                null
            )
        }
    }

    /**
     * Renders the next page of the current group: background work calls readProductsOneByOne on
     * groupedData[outerIndex], which advances the shared index. onPostExecute then loads header,
     * page and footer into the measuring WebView, whose finish prints it. Only one LoadData may be
     * in flight, since index, product and savedfilename are shared.
     */
    inner class LoadData : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")
        }

        override fun doInBackground(vararg params: String): String {
            // With no groups nothing is built and product keeps its prior value, which
            // onPostExecute still loads and prints.
            if (groupedData.size == 0) {
                return ""
            }
            header = loadWords(R.raw.header)
            val builder = StringBuilder()

            val obj: HashMap<String, ArrayList<Product>> = groupedData[outerIndex]
            // Each map holds a single category, so this loop runs once and yields one page.
            for ((key, value) in obj.entries) {
                builder.append(readProductsOneByOne(key, value))
            }
            product = builder.toString()

            footer = loadWords(R.raw.footer)
            return ""
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            webView?.loadDataWithBaseURL(
                "file:///android_asset/",
                header + product + footer,
                "text/HTML",
                "UTF-8",
                null
            )
        }
    }
}
