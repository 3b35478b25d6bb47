// Stand-in for Firebase Auth's credential (not served by any registry here): holds a provider token.
package com.google.firebase.auth;

/**
 * Has no getProvider, which Firebase's AuthCredential declares.
 */
public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
