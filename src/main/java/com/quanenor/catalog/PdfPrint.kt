package com.quanenor.catalog

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.util.Log
import com.android.dx.stock.ProxyBuilder
import com.quanenor.catalog.Interface.OnPdfWrite
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Drives a PrintDocumentAdapter directly, without the print UI, to write its output to a file.
 * Results go to onPdfWrite, and isWelcomePage is passed through unchanged on success.
 */
class PdfPrint(
    var printAttributes: PrintAttributes,
    var onPdfWrite: OnPdfWrite,
    var isWelcomePage: Boolean
) {
    val TAG = "TAG"

    fun printNew(
        printAdapter: PrintDocumentAdapter,
        path: File,
        fileName: String,
        dexCachePath: String
    ) {
        try {
            printAdapter.onStart()
            // onLayout needs a LayoutResultCallback, which is built at runtime as a proxy.
            // File(dexCachePath) serves as that proxy's dex cache directory.
            printAdapter.onLayout(
                null,
                printAttributes,
                CancellationSignal(),
                PdfPrint.getLayoutResultCallback(object : InvocationHandler {
                    @Throws(IOException::class)
                    override fun invoke(o: Any?, method: Method, os: Array<Any>?): Any? {
                        // Any other callback, such as a failure or cancel, is logged and told to
                        // onPdfWrite as a failure.
                        if (method.name == "onLayoutFinished") {
                            onLayoutSuccess(printAdapter, path, fileName, dexCachePath)
                        } else {
                            Log.i(TAG, "Layout failed")
                            onPdfWrite.onFailure()
                        }
                        // The callback methods return void, so null is the required return value.
                        return null
                    }
                }, File(dexCachePath)), Bundle()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("TAG", e.toString())
            onPdfWrite.onFailure()
        }

    }

    @Throws(IOException::class)
    private fun onLayoutSuccess(
        printAdapter: PrintDocumentAdapter,
        path: File,
        fileName: String,
        dexCachePath: String
    ) {
        val output = getOutputFile(path, fileName)
        val writeResultCallback = PdfPrint.getWriteResultCallback(object : InvocationHandler {
            override fun invoke(o: Any?, method: Method, os: Array<Any>?): Any? {
                // The write has ended either way, so the file is closed.
                output?.close()
                if (method.name == "onWriteFinished") {
                    Log.i("TAG", path.getAbsolutePath() + "/" + fileName)
                    onPdfWrite.onSuccess(isWelcomePage)
                } else {
                    Log.i(TAG, "Layout failed")
                    onPdfWrite.onFailure()
                }
                return null
            }
        }, File(dexCachePath))
        // Writes all pages into fileName under path.
        printAdapter.onWrite(
            arrayOf(PageRange.ALL_PAGES),
            output,
            CancellationSignal(),
            writeResultCallback
        )
    }

    private fun getOutputFile(path: File, fileName: String): ParcelFileDescriptor? {
        // Missing parent directories are created first. createNewFile leaves an existing file in
        // place, and that file is then opened for read/write and emptied.
        if (!path.exists()) path.mkdirs()
        val file = File(path, fileName)
        try {
            file.createNewFile()
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_TRUNCATE)
        } catch (e: Exception) {
            Log.i(TAG, "Failed to open ParcelFileDescriptor", e)
        }

        return null
    }


    companion object {

        /**
         * ProxyBuilder generates a subclass at runtime because the callback types are abstract
         * classes, which java.lang.reflect.Proxy cannot implement.
         */
        @Throws(IOException::class)
        fun getWriteResultCallback(
            invocationHandler: InvocationHandler,
            dexCacheDir: File
        ): PrintDocumentAdapter.WriteResultCallback {
            return ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback::class.java)
                .dexCache(dexCacheDir).handler(invocationHandler).build()
        }

        @Throws(IOException::class)
        fun getLayoutResultCallback(
            invocationHandler: InvocationHandler,
            dexCacheDir: File
        ): PrintDocumentAdapter.LayoutResultCallback {
            return ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback::class.java)
                .dexCache(dexCacheDir).handler(invocationHandler).build()
        }
    }
}
