/*
 * Sends a Firebase password-reset email to an address typed by the user. Tapping the reset text
 * calls resetPassword, which rejects an empty field, shows a non-cancellable progress HUD and asks
 * Firebase Auth to send the email. The completion callback dismisses the HUD; on success it shows
 * a confirmation naming the address and closes the screen, otherwise it shows a failure message
 * and stays.
 */
package com.brilatec.senpaime;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ForgotActivity extends AppCompatActivity {
    Button forgot_back_btn;
    TextView reset_tv;
    EditText email_et;
    private FirebaseAuth mAuth;
    private KProgressHUD hud;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot);

        forgot_back_btn = (Button) findViewById(R.id.forgot_back_btn);
        forgot_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        email_et = (EditText)findViewById(R.id.email_et);
        reset_tv = (TextView)findViewById(R.id.reset_tv);
        reset_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        // The auth instance is fetched on each call, before the input check.
        mAuth = FirebaseAuth.getInstance();
        final String email = email_et.getText().toString();

        // Only emptiness is checked here; any other problem with the address comes back as a
        // failed task.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "Please enter your email!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD cannot be cancelled, so it blocks the screen until the completion callback
        // dismisses it.
        hud =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1)
                .show();
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        hud.dismiss();
                        if (task.isSuccessful()) {
                            // Message is check_email, then the address, then a line break, then
                            // reset_success.
                            Toast.makeText(ForgotActivity.this, getString(R.string.check_email) + email + "\n" +
                                    getString(R.string.reset_success) , Toast.LENGTH_LONG).show();
                            // Returns to the previous screen once the email has been sent.
                            finish();
                        } else {
                            // The same message is shown whatever caused the failure.
                            Toast.makeText(ForgotActivity.this, getString(R.string.reset_failed) , Toast.LENGTH_LONG).show();
                        }
                    }
                });





    }
}
