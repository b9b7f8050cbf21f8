/*
 * Shows the signed-in user's name and email read-only beside a navigation drawer, and lets the
 * user set a new password. A click on signup_btn runs changePassword, which checks both password
 * fields in order and marks only the first check that fails. Only when every check passes and a
 * network is available does it create the progress dialog in pd and call updatePassword. That
 * dialog is dismissed in the Firebase completion listener. The drawer's sign-out item clears the
 * preferences editor opened in onCreate.
 */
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

class MyAccountActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Used by the drawer's sign-out item, and assigned FirebaseAuth.getInstance() again at the
     * start of updatePassword.
     */
    internal var auth = FirebaseAuth.getInstance()
    internal var pref: SharedPreferences? = null
    /**
     * Set in onCreate; the sign-out item clears it, which removes every key in the Common.SP_NAME
     * preferences file once applied.
     */
    internal var editor: SharedPreferences.Editor? = null
    /**
     * Created in changePassword just before updatePassword runs, and dismissed only from
     * updatePassword's completion listener.
     */
    internal var pd: ProgressDialog? = null
    /**
     * Matched in onRequestPermissionsResult, and reused there when the permission is asked for
     * again.
     */
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1122

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_navigationview)

        val signup_btn = findViewById<TextView>(R.id.signup_btn)
        signup_btn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    changePassword()
                }
            })

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        pref = this.getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        editor?.apply()
        toolbar.setLogo(R.drawable.toolbar_logo)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Index 0 is the drawer's first header view, which holds the name label.
        val hView = navigationView.getHeaderView(0)
        val header_name = hView.findViewById<TextView>(R.id.header_name_text)
        // Common.USERNAME is read once, when the screen is created.
        header_name.text = Common.USERNAME

        findViewById<EditText>(R.id.first_name).setText(Common.FIRST)
        findViewById<EditText>(R.id.last_name).setText(Common.LAST)
        findViewById<EditText>(R.id.email).setText(Common.user_email)

        // The profile fields are filled from Common above and then disabled, so only the password
        // fields can be edited.
        val first_name=findViewById<EditText>(R.id.first_name)
        first_name.isEnabled=false
        val last_name=findViewById<EditText>(R.id.last_name)
        last_name.isEnabled=false
        val email=findViewById<EditText>(R.id.email)
        email.isEnabled=false

    }

    fun changePassword() {
        // The early return uses untrimmed text, so leaving both fields empty shows no error.
        // Spaces alone in both fields get past it and then fail the trimmed check below with
        // "Enter New Password".
        if (findViewById<EditText>(R.id.newpassword).text.toString().length == 0 && findViewById<TextView>(R.id.retypepassword).text.toString().length == 0) {
            return
        }
        if (findViewById<EditText>(R.id.newpassword).text.trim().toString().length == 0) {
            findViewById<EditText>(R.id.newpassword).error = "Enter New Password"
            findViewById<TextView>(R.id.password_line).setBackgroundColor(resources.getColor(R.color.red))
        } else if (findViewById<EditText>(R.id.newpassword).text.trim().toString().length < 8) {
            findViewById<EditText>(R.id.newpassword).error = "Password should be minimum 8 characters"
            findViewById<TextView>(R.id.password_line).setBackgroundColor(resources.getColor(R.color.red))
        } else if (findViewById<EditText>(R.id.retypepassword).text.trim().toString().length == 0) {
            findViewById<EditText>(R.id.retypepassword).error = "Enter Re-type Password"
            findViewById<TextView>(R.id.retype_password_line).setBackgroundColor(resources.getColor(R.color.red))
        } else if (findViewById<EditText>(R.id.newpassword).text.trim().toString() != findViewById<EditText>(R.id.retypepassword).text.trim().toString()) {
            findViewById<EditText>(R.id.retypepassword).error = "Both Passwords are not matched"
            findViewById<TextView>(R.id.retype_password_line).setBackgroundColor(resources.getColor(R.color.red))
        } else if (Utils.support.isNetworkAvailable(this@MyAccountActivity)) {
            pd = ProgressDialog(this@MyAccountActivity)
            pd?.setMessage("Updating Password")
            pd?.show()
            // The trimmed text is what becomes the new password, so spaces around it are dropped.
            this@MyAccountActivity.updatePassword(findViewById<EditText>(R.id.newpassword).text.trim().toString())
        } else {
            Utils.support.showToast(this@MyAccountActivity, "Establish an internet connection to continue")
        }
    }

    fun updatePassword(password: String) {
        auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        // With no current user, no request is made and no listener is attached.
        user?.updatePassword(password)
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    pd?.dismiss()
                    showToast("Your password has been changed")
                } else {
                    Log.i("TAG", task.exception.toString())
                    pd?.dismiss()
                    showToast("We couldn't process your request. Please try again after some time.")
                }
            }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        // Each item starts its activity without finishing this one. nav_my_account does nothing
        // because this screen is already shown.
        if (id == R.id.nav_home) {
            startActivity(Intent(this@MyAccountActivity, HomeNavigationView::class.java))
        } else if (id == R.id.nav_create_catalog) {
            startActivity(Intent(this@MyAccountActivity, CreateCatalogActivity::class.java))
        } else if (id == R.id.nav_save_catalog) {
            startActivity(Intent(this@MyAccountActivity, SavedCatalogsActivity::class.java))
        } else if (id == R.id.nav_my_account) {

        } else if (id == R.id.nav_sign_out) {
            // editor.clear() takes effect only when apply() runs after it, so the stored
            // preferences are wiped before the login screen opens.
            auth?.signOut()
            editor?.clear()
            editor?.apply()
            startActivity(Intent(this@MyAccountActivity, LoginActivity::class.java))
        }

        // The drawer closes for every item, and returning true shows the item as selected.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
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
                // Granted, this opens the home screen with FLAG_ACTIVITY_CLEAR_TOP. A denied or
                // empty result asks again with the same code, which comes back to this method.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(this@MyAccountActivity, HomeNavigationView::class.java)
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
        // Every message here uses LENGTH_LONG.
        Toast.makeText(this@MyAccountActivity, msg, Toast.LENGTH_LONG).show()
    }
}
