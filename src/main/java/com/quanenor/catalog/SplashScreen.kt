/*
 * Shows a splash layout for two seconds, then routes the user by whether an email was saved at
 * signup. openNextScreen reads the saved email and names from the shared preferences file. If an
 * email is found, it restores them into Common and opens HomeNavigationView; otherwise it opens
 * LoginActivity. Both branches finish the splash so it leaves the back stack. A permission-result
 * handler either opens the home screen or asks for storage access again.
 */
package com.quanenor.catalog

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.quanenor.catalog.Common.Common

class SplashScreen : AppCompatActivity(){

    /**
     * Assigned in onCreate before the delayed callback is posted, so openNextScreen always sees it
     * initialized.
     */
    internal lateinit var sharedPref: SharedPreferences
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1122

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        sharedPref = getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)

        val handler: Handler= Handler()
        // Handler() binds to the main thread's looper, so openNextScreen runs on the UI thread
        // after 2000 ms.
        handler.postDelayed({openNextScreen()},2000)
    }
    fun openNextScreen(){

        val u = sharedPref.getString(Common.EMAIL, null)
        // Missing names default to empty strings; for example, FNAME "Ann" with no LNAME gives
        // "Ann " with a trailing space.
        val f =(sharedPref.getString(Common.FNAME, "")+" "+sharedPref.getString(Common.LNAME, ""))
        val fn =(sharedPref.getString(Common.FNAME, ""))
        val ln =(sharedPref.getString(Common.LNAME, ""))

        Log.d("SplashData","u :"+u)



        // The saved email alone marks a saved login; the password is never stored.
        if(u!=null) {

            Common.user_email = u
            Common.USERNAME = f
            Common.FIRST =fn
            Common.LAST = ln

            val i = Intent(this, HomeNavigationView::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            // Finishing here means Back from the home screen does not return to the splash.
            finish()

        }else{
            val i = Intent(this,LoginActivity::class.java)
            startActivity(i)
            finish()
        }
    }



    /**
     * Mirrors SignupActivity: a grant opens the home screen, and a denial requests the storage
     * permission again with the same code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_STORAGE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    val i = Intent(this, HomeNavigationView::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf<String>(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE
                    )
                }
            }
        }
    }


}
