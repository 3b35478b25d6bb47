// Stand-in for Firebase Auth (not served by any registry here): email/password and Facebook-token
// accounts kept in memory for the process; results come as already completed Tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> facebookUsers = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Neither the email format nor the password length is checked, unlike in Firebase, and a used
     * email fails with a plain Exception, not a FirebaseAuthUserCollisionException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) return failed("The email address is already in use: " + email);
        FirebaseUser user = new FirebaseUser(newUid(), email);
        users.put(email, user);
        passwords.put(email, password);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !Objects.equals(passwords.get(email), password))
            return failed("Wrong email or password");
        return signedIn(users.get(email));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = facebookUsers.get(credential.token);
        if (user == null) {
            user = new FirebaseUser(newUid(), null);
            facebookUsers.put(credential.token, user);
        }
        return signedIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (users.containsKey(email)) source.setResult(null);
        else source.setException(new Exception("No account for " + email));
        return source.getTask();
    }

    /**
     * The returned Task is already complete, where Firebase completes sign-in asynchronously.
     */
    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new Exception(message));
        return source.getTask();
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
