/*
 * Handles email and password sign-in through Firebase Auth. onClick checks the two fields and
 * colours their underline views, then shows the progress dialog and calls signInFunc. On success,
 * signInFunc's completion listener splits the account's display name into Common.FIRST and
 * Common.LAST, stores the email and names in shared preferences, and opens HomeNavigationView. The
 * screen also offers a password-reset dialog, resending the verification email to the current
 * user, and a two-press back exit to the home screen. The progress dialog pd and the preferences
 * editor are created once in onCreate and shared by these paths.
 */
package com.quanenor.catalog

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.quanenor.catalog.Common.Common
import com.quanenor.catalog.Utils.support
import com.google.firebase.auth.FirebaseAuth

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Counts back presses and is never reset, so once the first press has been counted every later
     * press leaves for the home screen.
     */
    internal var backButtonCount = 0
    internal var sign_in_btn: TextView? = null
    internal var sign_up_btn: TextView? = null
    internal var forgot_password: TextView? = null
    internal var resend: TextView? = null
    internal var email_line: TextView? = null
    internal var password_line: TextView? = null
    internal var email: EditText? = null
    internal var password: EditText? = null
    internal var pref: SharedPreferences? = null
    internal var editor: SharedPreferences.Editor? = null

    /**
     * Holds the result of the most recent validate call.
     */
    internal var validate = false

    /**
     * Fetched again in signInFunc and Forgot_Password_Dialog before each use.
     */
    internal var auth: FirebaseAuth = FirebaseAuth.getInstance()
    internal var pd: ProgressDialog? = null
    /**
     * Request code that onRequestPermissionsResult matches before it reacts to a result.
     */
    private val MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1122


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        pd = ProgressDialog(this)
        pref = getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        // The editor is created once and reused by signInFunc; the apply right after it has no
        // pending edits to write.
        editor = pref?.edit()
        editor?.apply()

        email_line = findViewById<TextView>(R.id.login_email_line)
        password_line = findViewById<TextView>(R.id.login_password_line)
        sign_in_btn = findViewById<TextView>(R.id.sign_in_btn)

        email = findViewById<EditText>(R.id.login_email)
        password = findViewById<EditText>(R.id.login_password)
        forgot_password = findViewById<TextView>(R.id.forgot_password)
        forgot_password!!.setOnClickListener(this)
        resend = findViewById<TextView>(R.id.resend)
        resend!!.setOnClickListener { resendEmail() }
        sign_in_btn!!.setOnClickListener(this)
        sign_up_btn = findViewById<TextView>(R.id.signup)
        sign_up_btn!!.setOnClickListener(this)
    }


    /**
     * Acts only when a user is already signed in; if there is no current user, the safe calls skip
     * the request and nothing is logged.
     */
    fun resendEmail() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val user = firebaseAuth.currentUser
        user?.sendEmailVerification()?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.i("TAG", "Email sent")
            } else {
                Log.i("TAG", "Email not sent")
            }
        }
    }

    fun signInFunc() {

        val e = email!!.text.toString()
        val p = password!!.text.toString()

        auth = FirebaseAuth.getInstance()
        // validate checks only for null; onClick has already rejected an empty email or password
        // before this method runs.
        if (validate(e, p)) {
            auth.signInWithEmailAndPassword(e, p)
                .addOnCompleteListener { task ->
                    pd?.dismiss()
                    if (task.isSuccessful) {
                        val firebaseAuth = FirebaseAuth.getInstance()
                        val user = firebaseAuth.currentUser
                        if (user != null) {
                            Common.USERNAME = user.displayName
                            // A null display name becomes "", which splits to [""], so FIRST is
                            // "". For example, "Ann Lee" gives FIRST "Ann", and because fname[2]
                            // throws, LAST is "Lee"; "Ann May Lee" gives LAST "Lee".
                            val fname = user.displayName.orEmpty().split(" ")
                            Common.FIRST = fname[0]
                            // With a middle name the last name is the third word, otherwise the
                            // second; a single word, or no name at all, leaves it empty.
                            try{
                                Common.LAST = fname[2]
                            }catch (e:Exception ){
                                Common.LAST = fname.getOrElse(1) { "" }
                            }


                        }
                        // The email and preferences are saved even when currentUser is null; in
                        // that case FIRST and LAST keep whatever values they held before.
                        Common.user_email = e
                        editor?.putString(Common.EMAIL, e)
                        // The password is not kept; one that an earlier version saved is removed.
                        editor?.remove(Common.PASSWORD)
                        editor?.putString(Common.FNAME, Common.FIRST)
                        editor?.putString(Common.LNAME, Common.LAST)
                        // apply writes the preferences in the background, so the next activity may
                        // start before they reach disk.
                        editor?.apply()
                        showToast("Login was successful.")
                        val i = Intent(this, HomeNavigationView::class.java)
                        // CLEAR_TOP finishes any activities above an existing HomeNavigationView
                        // instance in the task and brings that instance forward.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(i)

                    } else {
                        Log.i("TAG", "Heheheh")
                        showToast("Email does not exist or password is incorrect .")
                        sign_in_btn?.setOnClickListener(this)
                    }
                }
        } else {
            pd?.dismiss()
            showToast("Fill all fields for login.")
            sign_in_btn?.setOnClickListener(this)

        }

    }


    /**
     * Returns true only when both strings are non-null, and records the result in the validate
     * field.
     */
    fun validate(e: String?, p: String?): Boolean {
        if (e != null && p != null) {
            validate = true
        } else {
            validate = false
        }
        return validate;
    }

    /**
     * Opens a full-screen reset dialog prefilled with the email typed on the login form. The
     * dialog closes after the reset request finishes, whether it succeeds or fails. It stays open
     * when the field is empty or there is no network.
     */
    internal fun Forgot_Password_Dialog() {

        auth = FirebaseAuth.getInstance()
        val dg = Dialog(this)
        dg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dg.setContentView(R.layout.forgot_dialog)
        dg.setCanceledOnTouchOutside(false)
        val forgot_email = dg.findViewById<EditText>(R.id.editText2)
        forgot_email.setText(email!!.text)
        val exit = dg.findViewById<ImageView>(R.id.close_btn)
        exit.setOnClickListener { dg.dismiss() }
        forgot_email.visibility = View.VISIBLE
        val forgot = dg.findViewById<TextView>(R.id.forgot)

        forgot.setOnClickListener(View.OnClickListener {
            Log.i("TAG", "Clicked")
            if (support.isNetworkAvailable(this)) {
                if (forgot_email.text.toString().length > 0) {
                    // The trim lambda removes spaces and control characters at both ends before
                    // the address is sent.
                    val email = forgot_email.text.toString().trim { it <= ' ' }
                    auth.sendPasswordResetEmail(email)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                showToast("Email Sent Successfully")
                                dg.dismiss()
                                Log.i("TAG", "Successful")
                            } else {
                                showToast("No user associated with this email")
                                Log.i("TAG", "Unsuccessful")
                                dg.dismiss()

                            }
                        }
                } else {

                    support.showToast(this, "Please enter email id.")
                }
            } else {
                support.showToast(this, "Establish an internet connection to continue")

            }
        })

        dg.show()
        // The dialog is sized after show() so that its window fills the screen in both directions.
        dg.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }


    /**
     * The first press only shows a hint and increments the counter. Later presses launch the home
     * screen without calling super, so this activity is not finished and stays in its task.
     */
    public override fun onBackPressed() {
        if (backButtonCount >= 1) {
            val setIntent = Intent(Intent.ACTION_MAIN)
            setIntent.addCategory(Intent.CATEGORY_HOME)
            setIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(setIntent)
        } else {
            showToast("Press the back again to close the application.")
            backButtonCount++
        }


    }

    /**
     * A granted write-storage permission opens HomeNavigationView; a denial asks again straight
     * away, so the prompt repeats until it is granted. Other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_STORAGE ->

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val i = Intent(this, HomeNavigationView::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_WRITE_STORAGE)
                }
        }

    }


    /**
     * Decides what to do by comparing the identity of the clicked view with the three stored
     * views.
     */
    override fun onClick(v: View) {
        if (v === sign_in_btn) {
            Log.i("TAG", "Hehehe")
            val empass = email!!.text.toString() + ""
            val password_str = password!!.text.toString() + ""
            // Only a non-empty email goes on to the checks below.
            if (!empass.equals("", ignoreCase = true) && empass.length >= 0) {
                // An email without "@" is marked red, but the password branch still runs. If a
                // password is present and the network is up, sign-in proceeds and the underline is
                // reset to yellow.
                if (empass.contains("@")) {
                    email_line!!.setBackgroundColor(this.resources.getColor(R.color.yellow))
                } else {
                    email!!.error = "Enter valid email"
                    email_line!!.setBackgroundColor(this.resources.getColor(R.color.red))
                }
                if (!password_str.equals("", ignoreCase = true) && password_str.length >= 0) {
                    if (support.isNetworkAvailable(this)) {
                        email_line!!.setBackgroundColor(this.resources.getColor(R.color.yellow))
                        password_line!!.setBackgroundColor(this.resources.getColor(R.color.yellow))
                        // The message is set before the dialog is shown; signInFunc dismisses the
                        // dialog on every path.
                        pd?.setMessage("Logging in user")
                        pd?.show()
                        signInFunc()
                    } else {
                        support.showToast(this, "Establish an internet connection to continue")
                    }
                } else {
                    password!!.error = "Enter Password"
                    password_line!!.setBackgroundColor(this.resources.getColor(R.color.red))
                }
            } else {
                email!!.error = "Enter email"
                email_line!!.setBackgroundColor(this.resources.getColor(R.color.red))
            }

        } else if (v === sign_up_btn) {
            // Sign-up opens with CLEAR_TOP and this activity is left running beneath it.
            val i = Intent(this, SignupActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
        } else if (v === forgot_password) {
            Forgot_Password_Dialog()
        }
    }

    /**
     * Shows every message from this screen as a long toast.
     */
    internal fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }


}
