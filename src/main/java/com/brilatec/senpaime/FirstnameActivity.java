/*
 * Collects the first name in the email sign-up path, saves it in the Singleton and also forwards
 * it, with the email, password, coordinates and location extras it received, to GenderActivity.
 */
package com.brilatec.senpaime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class FirstnameActivity extends AppCompatActivity {



    Button back_btn1;
    ImageView sign_next_btn1;
    EditText inputfirsttext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_firstname);

        back_btn1 = (Button) findViewById(R.id.loginback_btn6);
        back_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inputfirsttext = (EditText)findViewById(R.id.firstname_text);
        sign_next_btn1 = (ImageView)findViewById(R.id.loginnext_btn6);
        sign_next_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String firstname = inputfirsttext.getText().toString();
                // TextUtils.isEmpty is true only for null or length 0, so a name of only spaces
                // passes this check.
                if (TextUtils.isEmpty(firstname)) {
                    Toast.makeText(getApplicationContext(), "Please enter your first name!", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Kept in the Singleton as well as passed as an extra, so later steps can read
                    // it from either.
                    Singleton.getInstance().firstname = firstname;

                    Intent intent = new Intent(FirstnameActivity.this,  GenderActivity.class);
                    intent.putExtra("email", getIntent().getStringExtra("email"));
                    // The password travels as an intent extra to the next step.
                    intent.putExtra("password", getIntent().getStringExtra("password"));
                    intent.putExtra("first_name", firstname);
                    intent.putExtra("coor_lat", getIntent().getStringExtra("coor_lat"));
                    intent.putExtra("coor_lng", getIntent().getStringExtra("coor_lng"));
                    intent.putExtra("location", getIntent().getStringExtra("location"));
                    // This screen is not finished, so back from the gender step returns here with
                    // the typed name kept.
                    startActivity(intent);
                }
            }
        });
    }
}
