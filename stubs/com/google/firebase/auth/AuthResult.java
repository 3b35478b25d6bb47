// Stand-in for Firebase Auth's sign-in result (not served by any registry here): the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    /**
     * Firebase's AuthResult also has getAdditionalUserInfo and getCredential.
     */
    FirebaseUser getUser();
}
