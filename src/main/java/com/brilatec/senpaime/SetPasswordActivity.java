/*
 * Collects the password in a sign-up sequence on a full-screen layout with one text field, a back
 * button that finishes the screen and a next button that moves on to FirstnameActivity. Next
 * rejects an empty field with a toast. Otherwise it stores the password on the Singleton and
 * passes it on, together with the email, coordinates and location extras this screen itself
 * received. A text watcher hides a hint label once the field's length reaches exactly eight
 * characters.
 */
package com.brilatec.senpaime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SetPasswordActivity extends AppCompatActivity {

    Button back_btn1;
    ImageView sign_next_btn1;
    EditText inputpassword;
    TextView showletter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; calling it after the content is set
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_password);
        inputpassword = (EditText) findViewById(R.id.password_text);

        back_btn1 = (Button) findViewById(R.id.loginback_btn2);
        back_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPasswordActivity.this.finish();
            }
        });
        sign_next_btn1 = (ImageView) findViewById(R.id.signupnext_btn2);
        sign_next_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = inputpassword.getText().toString();

                //check if fields are empty
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), "Please enter the password!", Toast.LENGTH_SHORT).show();
                    return;
                }

                //save password to singleton
                Singleton.getInstance().password = password;

                //redirect to registration page
                Intent intent = new Intent(SetPasswordActivity.this, FirstnameActivity.class);
                // These extras are copied unchanged from the intent that opened this screen, so
                // any that were absent arrive at FirstnameActivity as null.
                intent.putExtra("email", getIntent().getStringExtra("email"));
                intent.putExtra("password", password);
                intent.putExtra("coor_lat", getIntent().getStringExtra("coor_lat"));
                intent.putExtra("coor_lng", getIntent().getStringExtra("coor_lng"));
                intent.putExtra("location", getIntent().getStringExtra("location"));
                startActivity(intent);

            }
        });
        showletter = (TextView)findViewById(R.id.showletter);
        inputpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check is equality, not at least eight, so the label hides only when an edit
                // leaves exactly 8 characters, for example typing the eighth one. Pasting 10
                // characters into an empty field jumps past 8 and leaves it visible. Nothing here
                // makes the label visible again after it is hidden.
                if(s.length() == 8)
                {
                    showletter.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
