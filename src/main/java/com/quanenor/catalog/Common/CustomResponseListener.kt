/*
 * Receives a request's result as either response text or an error, each with a code.
 */
package com.quanenor.catalog.Common

interface CustomResponseListener {
     fun onResponse(requestCode: Int, response: String)
     fun onFailure(statusCode: Int, error: Throwable)
}
