/*
 * Robolectric tests for splash routing, login with its field checks, password reset and
 * verification mails, the double-back exit, signup validation and account creation, password
 * change, and sign-out from each drawer screen. Accounts are created through FirebaseAuth with
 * unique email addresses and then signed out, so each test starts from the login state it needs.
 * The saved login lives in the SharedPreferences file named Common.SP_NAME, and Common's static
 * fields hold the signed-in user's email and name parts. Mails sent by auth are recorded in
 * auth.sentMails as "reset:" or "verify:" followed by the address.
 */
package com.quanenor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.quanenor.catalog.Common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SignInTest extends AppTestBase {
    private static final AtomicInteger accounts = new AtomicInteger();
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE);
    }

    /** A new account "Ann Lee" in the Auth stand-in, signed out again. */
    private String account(String password) {
        // This overload gives the account the two-word name "Ann Lee", which the login test later
        // splits into a first and a last name.
        return account(password, "Ann Lee");
    }

    /** A new account with this display name, or none for null, signed out again. */
    private String account(String password, String name) {
        String email = "ann" + accounts.incrementAndGet() + "@example.com";
        auth.createUserWithEmailAndPassword(email, password);
        // With a null name, no display name is set at all. This is the case loginWithoutALastName
        // checks.
        if (name != null) {
            auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        }
        // Signing out means nobody is signed in when a screen launches. Tests that need a current
        // user sign in themselves afterwards.
        auth.signOut();
        return email;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static int lineColor(Activity activity, int id) {
        // The underline views are expected to have a plain ColorDrawable background. Any other
        // background would make this cast fail.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void launcherOpensLoginWithoutSavedLogin() {
        // The splash is started with the launcher intent. It starts nothing at once and moves on
        // only after the 2-second idle of the main looper.
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Sign In", ((TextView) login.findViewById(R.id.sign_in_btn)).getText().toString());
    }

    @Test
    public void splashOpensHomeWithSavedLogin() {
        // With email, fname and lname saved, the splash goes to home. It fills Common with those
        // values, and USERNAME becomes "Bo Ek" from fname, a space and lname.
        prefs().edit().putString("email", "bo@example.com").putString("fname", "Bo").putString("lname", "Ek").commit();
        Activity splash = launch(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeNavigationView.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("bo@example.com", Common.user_email);
        assertEquals("Bo Ek", Common.USERNAME);
        assertEquals("Bo", Common.FIRST);
        assertEquals("Ek", Common.LAST);
    }

    @Test
    public void loginChecksItsFields() {
        LoginActivity login = launch(LoginActivity.class);
        int red = ContextCompat.getColor(login, R.color.red);
        click(login, R.id.sign_in_btn);
        assertEquals("Enter email", error(login, R.id.login_email).toString());
        assertEquals(red, lineColor(login, R.id.login_email_line));

        // A single click marks both the malformed email and the empty password, so more than one
        // field can be flagged at once.
        type(login, R.id.login_email, "ann.example.com");
        click(login, R.id.sign_in_btn);
        assertEquals("Enter valid email", error(login, R.id.login_email).toString());
        assertEquals("Enter Password", error(login, R.id.login_password).toString());
        assertEquals(red, lineColor(login, R.id.login_password_line));

        // Once the fields are valid but the network is down, the connection toast appears instead
        // of a sign-in attempt.
        noNetwork();
        type(login, R.id.login_email, "ann@example.com");
        type(login, R.id.login_password, "secret123");
        click(login, R.id.sign_in_btn);
        assertEquals("Establish an internet connection to continue", toast());
    }

    @Test
    public void loginSignsInAndOpensHome() {
        String email = account("secret123");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "wrong-password");
        click(login, R.id.sign_in_btn);
        toastShows("Email does not exist or password is incorrect .");

        type(login, R.id.login_password, "secret123");
        click(login, R.id.sign_in_btn);
        toastShows("Login was successful.");
        assertEquals(HomeNavigationView.class.getName(), started(login).getComponent().getClassName());
        // The display name "Ann Lee" is split at the space into FIRST "Ann" and LAST "Lee".
        assertEquals("Ann Lee", Common.USERNAME);
        assertEquals("Ann", Common.FIRST);
        assertEquals("Lee", Common.LAST);
        assertEquals(email, prefs().getString("email", null));
        // The key "paswword" is read as it is spelled. No password may be stored under it.
        assertNull(prefs().getString("paswword", null));
        assertEquals("Lee", prefs().getString("lname", null));
    }

    @Test
    public void loginWithoutALastName() {
        // Each pair is the display name given to the account and the expected FIRST. A one-word
        // name fills FIRST only. No display name leaves FIRST empty. In both cases LAST is "".
        String[][] names = {{"Cher", "Cher"}, {null, ""}};
        for (String[] name : names) {
            String email = account("secret123", name[0]);
            LoginActivity login = launch(LoginActivity.class);
            type(login, R.id.login_email, email);
            type(login, R.id.login_password, "secret123");
            click(login, R.id.sign_in_btn);
            toastShows("Login was successful.");
            assertEquals(HomeNavigationView.class.getName(), started(login).getComponent().getClassName());
            assertEquals(name[1], Common.FIRST);
            assertEquals("", Common.LAST);
        }
    }

    @Test
    public void forgottenPasswordDialog() {
        String email = account("secret123");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email, email);
        click(login, R.id.forgot_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editText2);
        // The reset dialog is prefilled with the email typed on the login screen.
        assertEquals(email, field.getText().toString());
        dialog.findViewById(R.id.forgot).performClick();
        toastShows("Email Sent Successfully");
        assertFalse(dialog.isShowing());
        // The successful request is recorded as "reset:" followed by the address.
        assertTrue(auth.sentMails.contains("reset:" + email));

        click(login, R.id.forgot_password);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText2)).setText("nobody@example.com");
        dialog.findViewById(R.id.forgot).performClick();
        // An address with no account produces its own toast.
        toastShows("No user associated with this email");

        click(login, R.id.forgot_password);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText2)).setText("");
        dialog.findViewById(R.id.forgot).performClick();
        // An empty field is rejected with a toast before any request is made.
        assertEquals("Please enter email id.", toast());
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resendSendsTheVerificationMail() {
        String email = account("secret123");
        // Signing in before launch gives the resend button a current user. The mail is recorded as
        // "verify:" followed by that user's email.
        auth.signInWithEmailAndPassword(email, "secret123");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.resend);
        assertTrue(auth.sentMails.contains("verify:" + email));
    }

    @Test
    public void backTwiceGoesHome() {
        LoginActivity login = launch(LoginActivity.class);
        // The first back press only shows a toast. The second one, checked below, starts an intent
        // with the HOME category.
        login.onBackPressed();
        assertEquals("Press the back again to close the application.", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login.onBackPressed();
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void signupChecksItsFieldsInOrder() {
        SignupActivity signup = launch(SignupActivity.class);
        int red = ContextCompat.getColor(signup, R.color.red);
        String[][] steps = {
                // field to fill before the click, its text, then the field and line marked
                {null, null, "first_name", "first_name_line", "Enter First Name"},
                {"first_name", "Ann", "last_name", "last_name_line", "Enter Last Name"},
                {"last_name", "Lee", "email", "email_line", "Enter email"},
                {"email", "ann.example.com", "email", "email_line", "Enter valid email"},
                {"email", "ann@example.com", "password", "password_line", "Enter Password"},
                {"password", "short", "password", "password_line", "Password should be minimum 8 characters"},
                {"password", "secret123", "retype_password", "retype_password_line", "Enter Confirm Password"},
                {"retype_password", "secret124", "retype_password", "retype_password_line", "Both passwords are not matched"},
        };
        // Each click stops at the first invalid field in form order, so the next row fixes that
        // field and expects the error to move on. For example, "short" has 5 characters and fails
        // the 8-character minimum.
        for (String[] step : steps) {
            if (step[0] != null) {
                type(signup, id(step[0]), step[1]);
            }
            click(signup, R.id.signup_btn);
            assertEquals(step[4], error(signup, id(step[2])).toString());
            assertEquals(red, lineColor(signup, id(step[3])));
        }
        // Once every field is valid, the unchecked privacy box is the last check, and it is
        // reported by a toast instead of a field error.
        type(signup, R.id.retype_password, "secret123");
        click(signup, R.id.signup_btn);
        assertEquals("Please accept the privacy policy to continue", toast());

        click(signup, R.id.privacybtn);
        Intent browse = shadowOf(signup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().startsWith("https://"));
    }

    private static int id(String name) {
        // Looks up a view id by name so the tables can name fields as text. getIdentifier returns
        // 0 for an unknown name, so a misspelled name in a table leads to a failed lookup.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.quanenor.catalog");
    }

    @Test
    public void signupCreatesTheAccount() {
        String taken = account("secret123");
        SignupActivity signup = launch(SignupActivity.class);
        type(signup, R.id.first_name, "Cy");
        type(signup, R.id.last_name, "Dahl");
        // The taken address fails with a toast. The signup button must be enabled again so the
        // user can retry.
        type(signup, R.id.email, taken);
        type(signup, R.id.password, "password1");
        type(signup, R.id.retype_password, "password1");
        ((CheckBox) signup.findViewById(R.id.privacy_checked)).setChecked(true);
        click(signup, R.id.signup_btn);
        toastShows("User Already Exists or Registration Failed!!!");
        assertTrue(signup.findViewById(R.id.signup_btn).isEnabled());

        type(signup, R.id.email, "cy" + accounts.incrementAndGet() + "@example.com");
        click(signup, R.id.signup_btn);
        toastShows("Registered Successfully");
        assertEquals(HomeNavigationView.class.getName(), started(signup).getComponent().getClassName());
        // A successful signup sets the display name to the first and last name joined by a space,
        // and opens home.
        assertEquals("Cy Dahl", auth.getCurrentUser().getDisplayName());
        assertEquals("Cy Dahl", Common.USERNAME);
        assertNull(prefs().getString("paswword", null));
    }

    @Test
    public void myAccountChangesThePassword() {
        String email = account("secret123");
        auth.signInWithEmailAndPassword(email, "secret123");
        Common.FIRST = "Ann";
        Common.LAST = "Lee";
        Common.USERNAME = "Ann Lee";
        Common.user_email = email;
        MyAccountActivity account = launch(MyAccountActivity.class);
        // The form is filled from Common and the signed-in email, and the first name field cannot
        // be edited.
        assertEquals(email, ((EditText) account.findViewById(R.id.email)).getText().toString());
        assertFalse(account.findViewById(R.id.first_name).isEnabled());
        assertEquals("Lee", ((EditText) account.findViewById(R.id.last_name)).getText().toString());
        NavigationView nav = account.findViewById(R.id.nav_view);
        assertEquals("Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_name_text)).getText().toString());

        // Columns: the new password, the retyped password, the field that should show the error,
        // and the message. " abcdefg " has 9 characters but fails the 8-character minimum, so the
        // input must be trimmed to 7 before it is checked.
        String[][] steps = {
                {"", "x", "newpassword", "Enter New Password"},
                {" abcdefg ", "", "newpassword", "Password should be minimum 8 characters"},
                {"newsecret1", "", "retypepassword", "Enter Re-type Password"},
                {"newsecret1", "newsecret2", "retypepassword", "Both Passwords are not matched"},
        };
        for (String[] step : steps) {
            type(account, R.id.newpassword, step[0]);
            type(account, R.id.retypepassword, step[1]);
            click(account, R.id.signup_btn);
            assertEquals(step[3], error(account, id(step[2])).toString());
        }
        type(account, R.id.retypepassword, "newsecret1");
        click(account, R.id.signup_btn);
        toastShows("Your password has been changed");
        auth.signOut();
        // After signing out, signing in with the new password must succeed, which proves the
        // change reached auth.
        assertTrue(auth.signInWithEmailAndPassword(email, "newsecret1").isSuccessful());
    }

    @Test
    public void signOutFromEveryDrawer() {
        // The search list is emptied so that SearchResultsActivity can launch with no results.
        Common.search_product_from_retrofit_list = new ArrayList<>();
        Class<?>[] screens = {HomeNavigationView.class, CreateCatalogActivity.class, SearchResultsActivity.class,
                SavedCatalogsActivity.class, MyAccountActivity.class};
        for (Class<?> screen : screens) {
            String email = account("secret123");
            auth.signInWithEmailAndPassword(email, "secret123");
            prefs().edit().putString("email", email).commit();
            Activity activity = launch(screen.asSubclass(Activity.class));
            NavigationView nav = activity.findViewById(R.id.nav_view);
            MenuItem signOut = nav.getMenu().findItem(R.id.nav_sign_out);
            ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(signOut);
            assertNull(screen.getSimpleName(), auth.getCurrentUser());
            // The current user is cleared at once, but the saved email is checked only after
            // idling, since clearing it may finish on the main looper.
            idle();
            assertNull(screen.getSimpleName(), prefs().getString("email", null));
            assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        }
    }
}
