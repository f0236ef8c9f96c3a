// Stand-in (see FirebaseAuth): the signed-in user and its ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String email;
    volatile String idToken;

    FirebaseUser(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    /** The ID token; forceRefresh asks the server for a new one (failing when the account is gone). */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) {
            return FirebaseAuth.getInstance().refreshIdToken(this);
        }
        String token = idToken;
        return Tasks.forResult(() -> token);
    }
}
