// Stand-in for Firebase Authentication, a sign-in service that can't be had here: accounts are held
// in memory for the life of the process, and mails are only recorded, not sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;
    /** The mails this stand-in would have sent, as "verify:<email>" or "reset:<email>". */
    public final List<String> sentMails = new ArrayList<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.password.equals(password)) {
            // Fails with a plain Exception, where Firebase raises FirebaseAuthInvalidUserException
            // or FirebaseAuthInvalidCredentialsException; here the task is already complete when
            // it is returned.
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        return signedIn(user);
    }

    /**
     * Neither the email format nor the password length is checked, whereas Firebase rejects
     * passwords shorter than six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use."));
        }
        FirebaseUser user = new FirebaseUser(this, email, password);
        accounts.put(email, user);
        return signedIn(user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user with this email."));
        }
        sentMails.add("reset:" + email);
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
