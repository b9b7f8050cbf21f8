/*
 * Activity extension properties look up the signup layout's views by id: the signup_btn and
 * privacybtn TextViews, five EditText fields with a matching _line TextView for each, and the
 * privacy checkbox. Each read calls findViewById again, so nothing is cached. A property only
 * finds its view while the activity's current layout holds that id.
 */
package kotlinx.android.synthetic.main.signup

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.quanenor.catalog.R

// The view properties that the Kotlin Android Extensions plugin would generate for the signup layout.
val Activity.signup_btn: TextView get() = findViewById(R.id.signup_btn)
val Activity.privacybtn: TextView get() = findViewById(R.id.privacybtn)
val Activity.first_name: EditText get() = findViewById(R.id.first_name)
val Activity.last_name: EditText get() = findViewById(R.id.last_name)
val Activity.email: EditText get() = findViewById(R.id.email)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.retype_password: EditText get() = findViewById(R.id.retype_password)
val Activity.first_name_line: TextView get() = findViewById(R.id.first_name_line)
val Activity.last_name_line: TextView get() = findViewById(R.id.last_name_line)
val Activity.email_line: TextView get() = findViewById(R.id.email_line)
val Activity.password_line: TextView get() = findViewById(R.id.password_line)
val Activity.retype_password_line: TextView get() = findViewById(R.id.retype_password_line)
val Activity.privacy_checked: CheckBox get() = findViewById(R.id.privacy_checked)
