/*
 * Runs the first signup step. It reads an email, checks it against a regular expression, and on a
 * match opens SetPasswordActivity with that email plus the coor_lat, coor_lng and location extras
 * given to this activity. The entered email is also stored in the shared Singleton. A failing
 * email shows a toast and leaves the user on this screen, and the back button finishes the
 * activity.
 */
package com.brilatec.senpaime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupActivity extends AppCompatActivity {

    Button back_btn1;
    ImageView sign_next_btn1;
    private EditText inputEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, so the window is made title-less and
        // fullscreen before the layout is inflated.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);
        back_btn1 = findViewById(R.id.loginback_btn1);

        back_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignupActivity.this.finish();
            }
        });


        inputEmail = findViewById(R.id.signup_email);
        sign_next_btn1 = findViewById(R.id.signupnext_btn1);

        sign_next_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getText().toString() never gives null, at worst an empty string, so the regex
                // check below always gets a non-null value.
                String email = inputEmail.getText().toString();

                if (TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), "Please enter your email!", Toast.LENGTH_SHORT).show();
                    return;
                }
                isValidEmail(email);
                Boolean emailcheck = isEmailValid(email);
                // This runs before the validity check, so Singleton.email holds the last attempted
                // email even when that email is rejected.
                Singleton.getInstance().email = email;
                if (emailcheck) {
                    Intent intent = new Intent(SignupActivity.this, SetPasswordActivity.class);
                    intent.putExtra("email", email);
                    // Forwards the extras from the intent that started this screen. getStringExtra
                    // returns null for a missing key, and that null is passed on as is.
                    intent.putExtra("coor_lat", SignupActivity.this.getIntent().getStringExtra("coor_lat"));
                    intent.putExtra("coor_lng", SignupActivity.this.getIntent().getStringExtra("coor_lng"));
                    intent.putExtra("location", SignupActivity.this.getIntent().getStringExtra("location"));
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "Please enter your email!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty string that matches Android's built-in email address
     * pattern.
     */
    private static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        CharSequence inputStr = email;

        // The pattern is compiled again on every call, so each check builds a fresh Pattern.
        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches())
            return true;
        else
            return false;
    }


}
