/*
 * Shows a remote PDF, whose address comes from the launching intent's "url" extra, inside a
 * WebView through an online viewer, and lets the user download and share the same PDF. The
 * download action goes from downloadAndShare to storagePermission, which asks for both storage
 * permissions and, once they are granted, starts PDFDownloader. PDFDownloader builds a file name
 * from the Common fields and streams the HTTP body into a new file in a folder on external
 * storage. It stores that file in the shared path field, which onPostExecute reads again to build
 * the share intent. The progress dialog is created in onPreExecute and dismissed in onPostExecute,
 * so those two steps bracket every download.
 */
package com.quanenor.catalog

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.quanenor.catalog.Common.Common
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection

class PreviewPdfActivity : AppCompatActivity() {
    var mywebview: WebView? = null
    var progressBar: ProgressBar? = null
    var mProgressDialog: ProgressDialog? = null
    /**
     * Set by doInBackground for each download and read back by onPostExecute, so a later download
     * replaces it.
     */
    var path: File? = null
    /**
     * Filled from the intent extra in onCreate; the viewer, the log and the download all read this
     * one field.
     */
    var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_pdf)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        // getStringExtra returns null when the extra is absent, so the !! makes onCreate throw if
        // the launcher does not pass "url".
        url = intent.getStringExtra("url")!!
        progressBar = findViewById(R.id.progress_bar)
        mywebview = findViewById(R.id.webview)

        val webSettings = mywebview!!.settings
        webSettings.javaScriptEnabled = true
        // Every link opens inside this WebView rather than in another app. The progress bar shows
        // from page start until the page finishes or a load error is reported.
        mywebview!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar!!.visibility = View.VISIBLE

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar!!.visibility = View.GONE

            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                progressBar!!.visibility = View.GONE
            }
        }
        Log.e("PDFurl", url)
        // The PDF is shown through the Google Docs viewer, so url is passed, encoded, as a query
        // parameter, not loaded directly.
        mywebview!!.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url))
        // One second after the first load, the page is reloaded once; onPageStarted shows the
        // progress bar again for that reload.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                mywebview!!.reload()
            }
        }, 1000)
    }

    fun back(view: View) {
        onBackPressed()
    }

    /**
     * Both permissions are asked for together, and Permissions.check answers through the handler.
     * onGranted starts a new PDFDownloader each time, because one AsyncTask instance can run only
     * once. onDenied shows a short toast after the default handling.
     */
    fun storagePermission() {

        val permissions =
            arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)

        Permissions.check(this/*context*/,
            permissions,
            null /*rationale*/,
            null /*options*/,
            object : PermissionHandler() {
                override fun onGranted() {
                    PDFDownloader().execute(url)


                }

                override fun onDenied(context: Context?, deniedPermissions: java.util.ArrayList<String?>) {
                    super.onDenied(context, deniedPermissions)
                    Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            })

    }

    /**
     * Does nothing on its own; the download starts only from the permission handler's onGranted.
     */
    fun downloadAndShare(view: View) {
        storagePermission()
    }

    /**
     * Takes a URL string and yields the saved File, or null when the download failed.
     */
    inner class PDFDownloader : AsyncTask<String?, Int?, File?>() {
        /**
         * Runs on the main thread before doInBackground. The dialog is a 0 to 100 horizontal bar
         * that the user cannot cancel, so it stays up until onPostExecute dismisses it.
         */
        protected override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = ProgressDialog(this@PreviewPdfActivity);
            mProgressDialog!!.setMessage("Downloading, Please Wait!");
            mProgressDialog!!.setIndeterminate(false);
            mProgressDialog!!.setProgress(0);
            mProgressDialog!!.setMax(100);
            mProgressDialog!!.setCancelable(false);
            mProgressDialog!!.setCanceledOnTouchOutside(false);
            mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog!!.show();
        }

        /**
         * Runs off the main thread and downloads from the outer url field. Null Common fields are
         * skipped, and a category longer than 15 characters is cut to its first 15. For example,
         * makes "Ford", model "F 150", year "2010" and category "Brake Pads" give "FordF
         * 1502010Brake Pads". Removing spaces gives "FordF1502010BrakePads", and then "_", the
         * current milliseconds and ".pdf" are added.
         */
        override fun doInBackground(vararg pdfUrl: String?): File? {
            var pdf_file_name = ""
            if (Common.makes != null)
                pdf_file_name += Common.makes
            if (Common.model != null) {
                pdf_file_name += Common.model
            }
            if (Common.year != null) {
                pdf_file_name += Common.year
            }
            if (Common.category != null) {
                var category: String? = Common.category
                if (category!!.length > 15)
                    category = category.substring(0, 15)
                pdf_file_name += category
            }
            pdf_file_name = pdf_file_name.replace(" ", "")

            // The millisecond suffix stops repeated downloads of the same selection from sharing
            // one name.
            pdf_file_name += "_" + System.currentTimeMillis()

            val direct = File(
                Environment.getExternalStorageDirectory(), "Echo Master Catalogs"
            )

            // The folder is created on first use. The result of mkdirs is not checked, so a
            // failure shows up as an IOException when FileOutputStream opens below.
            if (!direct.exists()) {
                direct.mkdirs()
                path = File(direct, "$pdf_file_name.pdf")
            } else {
                path = File(direct, "$pdf_file_name.pdf")
            }
            var pdfInputStream: BufferedInputStream? = null
            var downloaded = false
            try {
                // A failure to open this stream is caught by the outer catch, which leaves
                // downloaded false. Once the stream is open, the inner finally closes it on every
                // path.
                val targetStream = FileOutputStream(path, true)
                try {
                    val urlObj = URL(url)
                    val urlConnection = urlObj.openConnection() as HttpURLConnection
                    urlConnection.connect()
                    // Any final status other than 200 goes to the IOException catch and counts as
                    // a failure.
                    if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IOException("response is not http_ok")
                    }
                    //download
                    val filelength: Int = urlConnection.contentLength
                    pdfInputStream = BufferedInputStream(urlConnection.inputStream)
                    // Copies in 2 KB chunks until read returns -1.
                    val buffer = ByteArray(1024 * 2)
                    var len1 = 0
                    var total: Long = 0
                    while (pdfInputStream.read(buffer).also { len1 = it } != -1) {
                        targetStream.write(buffer, 0, len1)
                        total += len1.toLong()
                        Log.w("download", "${(total / 1024)}" + "kb" + " of " + (filelength / 1024) + "kb")
                        // total is a Long so total * 100 does not overflow; 512 KB of 2048 KB
                        // gives 25. With no length given (-1) the bar stays as it is.
                        if (filelength > 0) {
                            val progress = (total * 100) / filelength
                            mProgressDialog!!.setProgress(progress.toInt())
                        }
                        if (len1 == -1) {
                            break
                        }
                    }
                    // Reached only when the whole body was copied without an exception.
                    downloaded = true
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    targetStream.flush()
                    targetStream.close()
                    pdfInputStream?.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // After a URL or I/O error the partial or empty file is deleted and null is returned.
            if (!downloaded) {
                path!!.delete()
                return null
            }
            return path!!
        }

        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(progress[0])
            mProgressDialog!!.setProgress(Integer.parseInt(progress[0].toString() + "%"))
        }

        /**
         * Runs on the main thread after doInBackground, and the dialog is dismissed for both
         * outcomes. A null result shows the retry toast and stops here.
         */
        override fun onPostExecute(pdfFile: File?) {
            super.onPostExecute(pdfFile)
            Log.w("download", "Done")
            mProgressDialog!!.dismiss()
            if (pdfFile == null) {
                Toast.makeText(this@PreviewPdfActivity, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
                return
            }
            try {
                Toast.makeText(
                    this@PreviewPdfActivity,
                    "File Saved To : File Manager"+ "/"+ "Echo Master Catalogs",
                    Toast.LENGTH_LONG
                ).show()
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = URLConnection.guessContentTypeFromName(path!!.name)
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.parse("file://" + path!!.absolutePath)
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, resources.getText(R.string.app_name)))
            } catch (e: Exception) {
                // Any exception while building or starting the share is only logged; the file
                // stays saved.
                Log.i("TAG", e.toString())
            }
        }
    }
}
