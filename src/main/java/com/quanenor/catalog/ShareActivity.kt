/*
 * Receives a file shared into the app as the EXTRA_STREAM of the starting intent, copies it into a
 * fixed folder on external storage, and then closes. If write permission is already held, onCreate
 * copies at once. Otherwise askForPermission shows a dialog: Allow starts the system request and
 * Deny closes the screen. onRequestPermissionsResult reads the same intent again and copies once
 * permission is granted.
 */
package com.quanenor.catalog

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class ShareActivity : AppCompatActivity() {
    /**
     * Links onRequestPermissionsResult back to the request made here; results with any other code
     * are ignored.
     */
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE: Int = 1122
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )     == PackageManager.PERMISSION_GRANTED
        ) {
            // The cast uses as?, so a missing extra, or one that is not a Uri, gives null. Then
            // nothing is copied and the activity is not finished.
            val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri

            if (uri != null) {
                Log.i("TAG", uri.toString())
                savefile(uri)
            }
        } else {
            askForPermission()
        }
    }

    fun askForPermission() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Allow Permission")
        builder.setMessage("In order to save the file, Please allow the permission")
        builder.setPositiveButton("Allow", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                ActivityCompat.requestPermissions(
                    this@ShareActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE
                )
            }
        })
        builder.setNegativeButton("Deny", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }
        })
        builder.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {
            // An empty grantResults, which happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                if (uri != null) {
                    Log.i("TAG", uri.toString())
                    savefile(uri)
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // A denial asks again while the system would still show the request; once it
                // would not ("don't ask again", or a permission it always denies), the screen
                // closes as the Deny button closes it.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE
                )

            } else {
                finish()
            }

        }
    }


    /**
     * The target name is the source's last path segment inside the folder. A file already there
     * with that name is overwritten, since FileOutputStream opens without append. A null last
     * segment becomes the name "null" through toString.
     */
    fun savefile(sourceuri: Uri) {
        // Keep only the file name so a crafted URI cannot point outside the target folder
        val destinationFilename =
            Environment.getExternalStorageDirectory().absolutePath + "/Echo Master Catalogs/" + File(sourceuri.getLastPathSegment().toString()).name
        // Creates the folder before the first write. Its result is ignored, so a failure surfaces
        // as an IOException when the output stream opens.
        File(Environment.getExternalStorageDirectory().absolutePath + "/Echo Master Catalogs/").mkdirs()
        Log.i("TAG", sourceuri.lastPathSegment)
        val file: File = File(destinationFilename)
        try {
            // use closes both streams, after the copy or an error.
            contentResolver.openInputStream(sourceuri)!!.use { inputStream: InputStream ->
                FileOutputStream(File(file.absolutePath).apply { setWritable(true, true) }).use { fout: OutputStream ->
                    val data = ByteArray(1024)
                    // Copies in 1 KB chunks, and the loop stops at the first read that returns 0
                    // or -1.
                    var x: Int = inputStream.read(data)
                    while (x > 0) {
                        fout.write(data, 0, x)
                        x = inputStream.read(data)
                    }
                }
            }
            // Success and I/O failure both end with finish, so each launch makes one copy attempt.
            showToast("Pdf saved successfully")
            finish()
        } catch (e: IOException) {
            Log.i("TAG", e.toString())
            e.printStackTrace()
            // An exception with no message shows no toast but still closes the screen.
            e.message?.let { showToast(it) }
            finish()
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

}
