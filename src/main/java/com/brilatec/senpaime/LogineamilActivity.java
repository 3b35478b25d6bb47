/*
 * Signs a user in with email and password, then opens HomeActivity once the profile checks pass.
 * loginToFirebase checks that both fields are filled, shows a non-cancellable progress HUD and
 * calls Firebase Auth. On success, setProfile reads users/<uid> once and rejects a missing or
 * disabled profile. Otherwise it stores the profile, its coordinates and its location in AppData
 * before switching screens. The sign-up link passes on the coordinate and location extras this
 * activity was started with.
 */
package com.brilatec.senpaime;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;

public class LogineamilActivity extends AppCompatActivity {

    TextView createaccout, forgot_password;
    Button back_btn;

    private FirebaseAuth auth;

    private EditText inputEmail, inputPassword;
    /**
     * Progress HUD created for each login attempt; the auth and profile callbacks dismiss it.
     */
    private KProgressHUD hud;
    ImageView login_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logineamil);


        createaccout = (TextView) findViewById(R.id.create_accont_btn);
        createaccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogineamilActivity.this, SignupActivity.class);
                // Extras are copied unchanged, so any that were not given arrive at SignupActivity
                // as null.
                intent.putExtra("coor_lat", getIntent().getStringExtra("coor_lat"));
                intent.putExtra("coor_lng", getIntent().getStringExtra("coor_lng"));
                intent.putExtra("location", getIntent().getStringExtra("location"));
                startActivity(intent);
            }
        });

        forgot_password = (TextView) findViewById(R.id.forgot_btn);
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogineamilActivity.this, ForgotActivity.class);
                startActivity(intent);
            }
        });

        back_btn = (Button) findViewById(R.id.loginback_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inputEmail = (EditText) findViewById(R.id.email_txt);
        inputPassword = (EditText) findViewById(R.id.password_txt);

        login_btn = (ImageView) findViewById(R.id.loginnext_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginToFirebase();
            }
        });
    }

    /**
     * An empty email or password stops here with a short toast and no network call.
     */
    private void loginToFirebase() {
        String email = inputEmail.getText().toString();
        final String password = inputPassword.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "Please enter your email!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "Please enter the password!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancellable, so the user can't leave it while a request is running; the callbacks
        // below dismiss it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1)
                .show();
        //authenticate user
        auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success only proves the credentials. setProfile still has to find an
                        // enabled profile, and it is the one that dismisses the HUD.
                        if (task.isSuccessful()) {
                            setProfile();

                        } else {
                            hud.dismiss();
                            Toast.makeText(LogineamilActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The complete listener has already dismissed the HUD and told the user.
                if (!hud.isShowing()) return;
                hud.dismiss();
                Toast.makeText(LogineamilActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setProfile() {
        String getuid = "";
        try {
            // getCurrentUser gives null if no one is signed in, and the catch turns that into an
            // empty uid.
            getuid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } catch (NullPointerException e) {
            getuid = "";
        }
        if (getuid.length() == 0) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }
        FirebaseDatabase.getInstance().getReference().child("users").child(getuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                hud.dismiss();
                // Credentials that work but have no users entry are reported as a failed login.
                if (dataSnapshot.getValue() == null) {
                    Toast.makeText(LogineamilActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                } else {
                    SenpaiMEUser loginUserData = dataSnapshot.getValue(SenpaiMEUser.class);
                    // A disabled profile is refused, and nothing is stored in AppData.
                    boolean isBan = loginUserData.getIsdisabled();
                    if (isBan == true) {
                        Toast.makeText(LogineamilActivity.this, getString(R.string.account_disabled), Toast.LENGTH_LONG).show();
                    } else {
                        AppData.getInstance().setLoginUser(loginUserData);
                        // HomeFragment reads these coordinates and asks for a location when both
                        // are "0.0".
                        AppData.getInstance().setM_coor_lat(loginUserData.getCoor_lat());
                        AppData.getInstance().setM_coor_lng(loginUserData.getCoor_lng());
                        AppData.getInstance().setM_location(loginUserData.getLocation());

                        Intent intent = new Intent(LogineamilActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from HomeActivity doesn't
                        // return to it.
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                hud.dismiss();
                Toast.makeText(LogineamilActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
            }
        });
    }
}
