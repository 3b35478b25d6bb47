/*
 * Entry screen with two sign-in paths. The email button forwards AppData's current coordinates and
 * location to LogineamilActivity. The Facebook button starts the Facebook login, and its result
 * comes back through onActivityResult to the callback manager, which then calls onSuccess,
 * onCancel or onError here. On success the Facebook token is exchanged for a Firebase credential.
 * setProfile then reads users/<uid> once and sends the user either home or into the Facebook
 * sign-up steps.
 */
package com.brilatec.senpaime;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;

/**
 * Launcher. Email sign-in opens LogineamilActivity with the location extras the email screens
 * forward. Facebook sign-in signs in to Firebase with the Facebook token; this activity is itself
 * the Facebook login callback.
 */
public class MainActivity extends AppCompatActivity implements FacebookCallback<LoginResult> {

    Button email_btn, facebook_btn;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The callback manager must exist and be registered before any login starts; otherwise the
        // result forwarded in onActivityResult has no callback to reach.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);

        email_btn = (Button) findViewById(R.id.email_btn);
        email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LogineamilActivity.class);
                putLocationExtras(intent);
                startActivity(intent);
            }
        });

        facebook_btn = (Button) findViewById(R.id.facebook_btn);
        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login runs in its own activity, so its outcome arrives later through
                // onActivityResult and not from this call.
                LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * The values are read from AppData when the intent is built, so they are whatever location was
     * stored last. Both callers use the same three keys.
     */
    private void putLocationExtras(Intent intent) {
        intent.putExtra("coor_lat", AppData.getInstance().m_coor_lat);
        intent.putExtra("coor_lng", AppData.getInstance().m_coor_lng);
        intent.putExtra("location", AppData.getInstance().m_location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never sees the login result, and none of the
        // three callback methods runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook access token string is wrapped into a Firebase credential. Passing the
        // activity scopes the completion listener to it, so the result is dropped if the activity
        // stops first.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Only a successful Firebase sign-in goes on; a failure shows the same
                        // auth_failed message as a Facebook error.
                        if (task.isSuccessful()) {
                            setProfile();
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "Facebook login cancelled.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * A returning user has a record under users/<uid> and goes home; a new one goes on to the
     * Facebook sign-up steps with what the Facebook profile gives.
     */
    private void setProfile() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // This is a single read and not a lasting listener, so nothing has to be detached when the
        // activity ends.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A null value means no record exists yet under users/<uid>, which marks a first
                // Facebook sign-in.
                if (dataSnapshot.getValue() != null) {
                    AppData.getInstance().setLoginUser(dataSnapshot.getValue(SenpaiMEUser.class));
                    startActivity(new Intent(MainActivity.this, HomeActivity.class));
                    // Returning here keeps a known user from also being sent into the sign-up
                    // screens below.
                    return;
                }
                Intent intent = new Intent(MainActivity.this, FBGenderActivity.class);
                Profile profile = Profile.getCurrentProfile();
                // The cached Facebook profile can be null. In that case the picture and names are
                // left out, and the next screens get null for those extras.
                if (profile != null) {
                    // Requests a 450 by 600 picture and passes its URI on as a string extra.
                    intent.putExtra("user_pic", profile.getProfilePictureUri(450, 600).toString());
                    intent.putExtra("first_name", profile.getFirstName());
                    intent.putExtra("last_name", profile.getLastName());
                }
                intent.putExtra("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                putLocationExtras(intent);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
            }
        });
    }
}
