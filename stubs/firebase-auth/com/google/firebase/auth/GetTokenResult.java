// Stand-in (see FirebaseAuth): an ID token.
package com.google.firebase.auth;

public interface GetTokenResult {
    String getToken();
}
