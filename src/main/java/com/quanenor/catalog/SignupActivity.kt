/*
 * Registers a new account with Firebase Authentication from a signup form and saves the user's
 * email and names for later starts. A button tap runs CreateUser, which copies the trimmed field
 * values into member strings and checks them in a fixed order; only when every check, the privacy
 * box and the network check pass does registerUser start. registerUser creates the account, then
 * sets its display name, and only after both succeed writes the email and names to Common and to
 * SharedPreferences before opening HomeNavigationView. The progress dialog and the disabled button
 * span this whole asynchronous chain and are undone on either failure.
 */
package com.quanenor.catalog

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.quanenor.catalog.Common.Common
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import kotlinx.android.synthetic.main.signup.*

class SignupActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener{

    // Fetched again in registerUser just before the account is created.
    internal var auth = FirebaseAuth.getInstance()
    // pref and editor are created in onCreate, and registerUser writes through editor once
    // registration succeeds.
    internal var pref: SharedPreferences? = null
    internal var editor: SharedPreferences.Editor? = null
    // Request code matched in onRequestPermissionsResult; SplashScreen uses the same value.
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1122
    internal var pd: ProgressDialog? = null

    // These hold the trimmed input from the last CreateUser call, and registerUser reads them, so
    // CreateUser must fill them first.
    internal var str_email = ""
    internal var str_password =""
    internal var str_retype_password =""
    internal var fname =""
    internal var lname =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup)


        // registerUser disables the button while a request runs, and both failure paths enable it
        // again.
        signup_btn.isEnabled=true

        signup_btn.setOnClickListener(View.OnClickListener {
            CreateUser()

        })

        pref = getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        editor?.apply()


        privacybtn.setOnClickListener {
            val browse = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.privacypolicies.com/privacy/view/2fd33fd1dec4454a4e8b2b91bc3a0113")
            )

            startActivity(browse)
        }


    }

    // Each check stops at the first failure and marks only that field with error text and a red
    // underline. For example, first name "Ann" with an empty last name flags only last_name and
    // makes no network call.
    fun CreateUser(){
        str_email = email.text.toString().trim()
        str_password = password.text.toString().trim()
        str_retype_password = retype_password.text.toString().trim()
        fname = first_name.text.toString().trim()
        lname = last_name.text.toString().trim()

        if (fname.isEmpty()) {
            first_name.error = "Enter First Name"
            first_name_line.setBackgroundColor(resources.getColor(R.color.red))
        } else if (lname.isEmpty()) {
            last_name.error = "Enter Last Name"
            last_name_line.setBackgroundColor(resources.getColor(R.color.red))
        }else if (str_email.isEmpty()) {
            email.error = "Enter email"
            email_line.setBackgroundColor(resources.getColor(R.color.red))
        }else if (!Patterns.EMAIL_ADDRESS.matcher(email.text).matches()) {
            email.error = "Enter valid email"
            email_line.setBackgroundColor(resources.getColor(R.color.red))
        }else if (str_password.isEmpty()) {
            password.error = "Enter Password"
            password_line.setBackgroundColor(resources.getColor(R.color.red))
        }else if (str_password.length < 8) {
            password.error = "Password should be minimum 8 characters"
            password_line.setBackgroundColor(resources.getColor(R.color.red))
        }else if (str_retype_password.isEmpty()) {
            retype_password.error = "Enter Confirm Password"
            retype_password_line.setBackgroundColor(resources.getColor(R.color.red))
        }else if (str_password != str_retype_password) {
            retype_password.error = "Both passwords are not matched"
            retype_password_line.setBackgroundColor(resources.getColor(R.color.red))
        } else if (!privacy_checked.isChecked){
            showToast("Please accept the privacy policy to continue")
        }else {
            // Connectivity is checked only after every field check and the privacy box have
            // passed.
            if (Utils.support.isNetworkAvailable(this)) {
                registerUser()
            } else {
                showToast("Establish an internet connection to continue")
            }
        }

    }

    // Shows a modal progress dialog that cannot be cancelled, then chains two Firebase tasks:
    // account creation, then the display-name update. Each task's outcome decides between going
    // home and restoring the form.
    fun registerUser() {
        signup_btn.isEnabled=false
        pd = ProgressDialog(this)
        pd?.setMessage("Registering the user")
        pd?.setCancelable(false)
        pd?.show()
        auth = FirebaseAuth.getInstance()

        auth.createUserWithEmailAndPassword(str_email, str_password)
                .addOnCompleteListener(OnCompleteListener<AuthResult> { task ->
                    if (task.isSuccessful) {

                        val mAuth = FirebaseAuth.getInstance()
                        val edited: FirebaseUser? = mAuth.currentUser
                        // The display name joins first and last name with one space, so "Ann" and
                        // "Lee" become "Ann Lee".
                        val profileUpdates = UserProfileChangeRequest.Builder()
                            .setDisplayName(fname+" "+lname).build()
                        edited?.updateProfile(profileUpdates)?.addOnCompleteListener { task ->
                            if(task.isSuccessful){

                                pd?.dismiss()
                                // SplashScreen fills these same Common fields from
                                // SharedPreferences on later starts.
                                Common.user_email = str_email
                                Common.USERNAME = (fname+" "+lname)
                                Common.FIRST = fname
                                Common.LAST = lname

                                // SplashScreen.openNextScreen reads these keys, and the presence
                                // of EMAIL alone sends it straight to the home screen.
                                editor?.putString(Common.EMAIL, str_email)
                                // The password is not kept; one that an earlier version saved is removed.
                                editor?.remove(Common.PASSWORD)
                                editor?.putString(Common.FNAME,fname )
                                editor?.putString(Common.LNAME,lname )
                                // commit writes to disk synchronously, before the screen changes.
                                editor?.commit()
                                editor?.apply()
                                showToast("Registered Successfully")

                                val d = Intent(this, HomeNavigationView::class.java)
                                // CLEAR_TOP, together with finish, keeps this signup screen out of
                                // the back stack.
                                d.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(d)
                                finish()

                            }else {
                                // Reached when the account was created but the display-name update
                                // failed. Nothing is saved locally, so the next start goes to the
                                // login screen.
                                signup_btn.isEnabled=true
                                pd?.dismiss()
                                showToast("User Already Exists or Registration Failed!!!")
                            }
                        }
                    } else {
                        // Account creation failed, for example because the email is already
                        // registered.
                        signup_btn.isEnabled=true
                        Log.i("TAG", "Heheheh")
                        pd?.dismiss()
                        showToast("User Already Exists or Registration Failed!!!")

                    }
                })
    }


    // Any item only closes the drawer; returning true marks the selection as handled.
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    // When permission is granted, the home screen opens. When it is denied, the same permission is
    // requested again with the same code, so the answer returns here.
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


    // Uses LENGTH_LONG so validation and failure messages stay readable.
    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }
}
