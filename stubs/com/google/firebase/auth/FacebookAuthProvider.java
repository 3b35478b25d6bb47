// Stand-in for Firebase Auth's Facebook provider (not served by any registry here): wraps a
// Facebook access token as a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        // No token is checked with Facebook; each distinct string becomes its own account at
        // sign-in.
        return new AuthCredential(accessToken);
    }
}
