package com.quanenor.catalog.Common

import android.content.Context
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

class Communicator {
    fun post(reqCode: Int, context: Context, url: String, entity: StringEntity, responseListener: CustomResponseListener) {
        val client = AsyncHttpClient()
        // Connect and response timeouts are both 300000 ms, which is five minutes.
        client.setTimeout(300000)
        client.setResponseTimeout(300000)
        client.post(context, url, entity, "application/json", object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                // The body, empty when the answer has none, is decoded with the platform default
                // charset, and leading and trailing characters up to space are trimmed.
                responseListener.onResponse(reqCode, String(responseBody ?: ByteArray(0)).trim { it <= ' ' })
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                // The request code, not the HTTP status, goes in as the first argument.
                responseListener.onFailure(reqCode, error!!)
            }
        })
    }
}
