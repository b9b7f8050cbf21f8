package com.quanenor.catalog

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.quanenor.catalog.Common.Common
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

/**
 * Account screen that shows the signed-in user's name and email read-only and sets a new password
 * on the current Firebase user.
 */
class MyAccountActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    internal var auth = FirebaseAuth.getInstance()
    internal var pref: SharedPreferences? = null
    internal var editor: SharedPreferences.Editor? = null
    internal var pd: ProgressDialog? = null
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1122

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_navigationview)

        val signup_btn = findViewById<View>(R.id.signup_btn) as TextView
        signup_btn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    changePassword()
                }
            })

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        pref = this.getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        editor?.apply()
        toolbar.setLogo(R.drawable.toolbar_logo)

        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
        val hView = navigationView.getHeaderView(0)
        val header_name = hView.findViewById<View>(R.id.header_name_text) as TextView
        header_name.text = Common.USERNAME

        (findViewById<View>(R.id.first_name) as EditText).setText(Common.FIRST)
        (findViewById<View>(R.id.last_name) as EditText).setText(Common.LAST)
        (findViewById<View>(R.id.email) as EditText).setText(Common.user_email)

        // These fields only display stored values, so disabling them leaves the password fields as
        // the only editable input.
        val first_name=findViewById<View>(R.id.first_name) as EditText
        first_name.isEnabled=false
        val last_name=findViewById<View>(R.id.last_name) as EditText
        last_name.isEnabled=false
        val email=findViewById<View>(R.id.email) as EditText
        email.isEnabled=false

    }

    fun changePassword() {
        if ((findViewById<View>(R.id.newpassword) as EditText).text.toString().length == 0 && (findViewById<View>(R.id.retypepassword) as TextView).text.toString().length == 0) {
            return
        }
        // Checks run in order and only the first failure is flagged. Lengths are counted after
        // trimming, so "  abcdefg " has 7 characters and fails the 8-character minimum.
        if ((findViewById<View>(R.id.newpassword) as EditText).text.trim().toString().length == 0) {
            (findViewById<View>(R.id.newpassword) as EditText).error = "Enter New Password"
            (findViewById<View>(R.id.password_line) as TextView).setBackgroundColor(resources.getColor(R.color.red))
        } else if ((findViewById<View>(R.id.newpassword) as EditText).text.trim().toString().length < 8) {
            (findViewById<View>(R.id.newpassword) as EditText).error = "Password should be minimum 8 characters"
            (findViewById<View>(R.id.password_line) as TextView).setBackgroundColor(resources.getColor(R.color.red))
        } else if ((findViewById<View>(R.id.retypepassword) as EditText).text.trim().toString().length == 0) {
            (findViewById<View>(R.id.retypepassword) as EditText).error = "Enter Re-type Password"
            (findViewById<View>(R.id.retype_password_line) as TextView).setBackgroundColor(resources.getColor(R.color.red))
        } else if ((findViewById<View>(R.id.newpassword) as EditText).text.trim().toString() != (findViewById<View>(R.id.retypepassword) as EditText).text.trim().toString()) {
            (findViewById<View>(R.id.retypepassword) as EditText).error = "Both Passwords are not matched"
            (findViewById<View>(R.id.retype_password_line) as TextView).setBackgroundColor(resources.getColor(R.color.red))
        } else if (Utils.support.isNetworkAvailable(this@MyAccountActivity)) {
            // The dialog is kept in pd so the Firebase completion callback can dismiss it on
            // either outcome.
            pd = ProgressDialog(this@MyAccountActivity)
            pd?.setMessage("Updating Password")
            pd?.show()
            // The trimmed text is sent, so it matches what the checks above validated.
            this@MyAccountActivity.updatePassword((findViewById<View>(R.id.newpassword) as EditText).text.trim().toString())
        } else {
            Utils.support.showToast(this@MyAccountActivity, "Establish an internet connection to continue")
        }
    }

    /**
     * Changes the password of the user who is already signed in. With no current user the update
     * is skipped and nothing dismisses pd.
     */
    fun updatePassword(password: String) {
        val user: FirebaseUser?

        auth = FirebaseAuth.getInstance()
        user = auth.currentUser
        user?.updatePassword(password)
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    pd?.dismiss()
                    showToast("Your password has been changed")
                } else {
                    // The failure reason only goes to the log; the user sees a generic message.
                    Log.i("TAG", task.exception.toString())
                    pd?.dismiss()
                    showToast("We couldn't process your request. Please try again after some time.")
                }
            }
    }

    /**
     * Back first closes an open drawer and only leaves the screen once the drawer is closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        if (id == R.id.nav_home) {
            startActivity(Intent(this@MyAccountActivity, HomeNavigationView::class.java))
        } else if (id == R.id.nav_create_catalog) {
            startActivity(Intent(this@MyAccountActivity, CreateCatalogActivity::class.java))
        } else if (id == R.id.nav_save_catalog) {
            startActivity(Intent(this@MyAccountActivity, SavedCatalogsActivity::class.java))
        } else if (id == R.id.nav_my_account) {

        } else if (id == R.id.nav_sign_out) {
            // Sign-out also clears every value saved under Common.SP_NAME before opening the login
            // screen.
            auth?.signOut()
            editor?.clear()
            editor?.apply()
            startActivity(Intent(this@MyAccountActivity, LoginActivity::class.java))
        }

        // Every choice, including this screen's own item, closes the drawer and returns true so
        // the item shows as selected.
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_STORAGE -> {
                // An empty grantResults means the request was cancelled. That case is treated like
                // a denial, and the permission is requested again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(this@MyAccountActivity, HomeNavigationView::class.java)
                    // CLEAR_TOP reuses a home activity already in the task and removes the screens
                    // above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else {
                    ActivityCompat.requestPermissions(
                        this@MyAccountActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE
                    )
                }
                return
            }
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(this@MyAccountActivity, msg, Toast.LENGTH_LONG).show()
    }
}
