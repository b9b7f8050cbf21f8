// Stand-in for Firebase Authentication's user (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;
    String password;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String email, String password) {
        this.auth = auth;
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> sendEmailVerification() {
        synchronized (auth) {
            auth.sentMails.add("verify:" + email);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /**
     * Always succeeds, whereas Firebase can fail with FirebaseAuthRecentLoginRequiredException or
     * reject a weak password.
     */
    public Task<Void> updatePassword(String password) {
        synchronized (auth) {
            this.password = password;
        }
        return Tasks.forResult(null);
    }
}
