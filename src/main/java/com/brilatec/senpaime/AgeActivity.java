/*
 * Collects the user's age during sign-up through a wheel picker of ages 18 to 60, which opens when
 * the screen is created and again whenever the age field is tapped. A chosen value is written into
 * the age field. The next button requires that field to be non-empty, records the age in the
 * shared Singleton and starts PhotoActivity with this screen's sign-up extras plus the age.
 * setProfile reads the signed-in user's record from the users node, stores it as the login user
 * and moves on to HomeActivity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.bigkoo.pickerview.MyOptionsPickerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AgeActivity extends AppCompatActivity {

    Button back_btn;
    EditText inputagetext;
    ImageView sign_next_btn;
    MyOptionsPickerView singlePicker;
    NumberPicker agepicker;
    Map<String, Object> map_prams = new HashMap<>();

    //firebase auth object
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, and the fullscreen flag hides
        // the status bar on this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_age);

        // This local picker, not the field of the same name, is the one that is shown and that the
        // listeners below capture.
        final MyOptionsPickerView singlePicker= new MyOptionsPickerView(this);

        final ArrayList<Integer> items = new ArrayList<Integer>();
        // Builds the 43 options 18 through 60 inclusive, so a picker index maps to an age of 18
        // plus the index, and index 0 preselects 18.
        for (int i = 18; i <= 60 ; i++)
            items.add(i);
        singlePicker.setPicker(items);
        singlePicker.setTitle("Age");
        singlePicker.setCyclic(false);
        singlePicker.setSelectOptions(0);
        singlePicker.setSubmitButtonText("Done");
        singlePicker.setCancelButtonText("Cancel");

        singlePicker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes into items, so picking index 5 writes "23". inputagetext is
                // assigned later in onCreate, but before any user selection can arrive.
                inputagetext.setText(String.valueOf(items.get(options1)));
            }
        });
        singlePicker.show();

        //close this screen
        back_btn = findViewById(R.id.loginback_btn4);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        inputagetext =findViewById(R.id.agetext);
        // Focusing the field does not raise the soft keyboard, so the age comes from the picker
        // rather than from typing.
        inputagetext.setShowSoftInputOnFocus(false);
        //get firebase auth instance
        mAuth = FirebaseAuth.getInstance();

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();

        sign_next_btn= findViewById(R.id.loginnext_btn4);
        sign_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ageText =inputagetext.getText().toString();

                // An empty field stops here with a toast, and any non-empty text is accepted as
                // is, with no range check.
                if (TextUtils.isEmpty(ageText)) {
                    Toast.makeText(getApplicationContext(), "Please enter your age!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Singleton.getInstance().age = ageText;

                final Intent photoIntent = new Intent(AgeActivity.this, PhotoActivity.class);
                // Each extra is copied from the intent that started this screen, so an extra that
                // was absent reaches PhotoActivity as null.
                photoIntent.putExtra("email", getIntent().getStringExtra("email"));
                photoIntent.putExtra("password", getIntent().getStringExtra("password"));

                photoIntent.putExtra("first_name", getIntent().getStringExtra("first_name"));
                photoIntent.putExtra("gender", getIntent().getStringExtra("gender"));
                photoIntent.putExtra("age", ageText);

                photoIntent.putExtra("coor_lat", getIntent().getStringExtra("coor_lat"));
                photoIntent.putExtra("coor_lng", getIntent().getStringExtra("coor_lng"));
                photoIntent.putExtra("location", getIntent().getStringExtra("location"));

                startActivity(photoIntent);
            }
        });

        agepicker = findViewById(R.id.age_picker);

        // Tapping the field hides any open keyboard and then reopens the picker, so the age can be
        // changed after the first choice.
        inputagetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(inputagetext);
                singlePicker.show();
            }
        });
    }

    /**
     * Hides the age_picker NumberPicker for any clicked view other than that picker or the age
     * field.
     */
    public void onClick(View v) {
        if (v.getId() != R.id.age_picker && v.getId() != R.id.agetext) {
            agepicker.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideSoftKeyboard(EditText input) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(input.getWindowToken(),
                0);
    }

    /**
     * Shows a non-cancellable spinner, then does a single read of users/<uid>. The spinner is
     * dismissed on every exit: missing uid, empty record, loaded record or cancelled read.
     */
    private void setProfile() {

        //Show loading HUD
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1)
                .show();


        String user_id = "";
        // With no signed-in user, getCurrentUser() returns null and the call throws. The catch
        // leaves user_id empty, which the check below turns into a network error toast.
        try{
            user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        catch (NullPointerException e) {

        }
        if (user_id.length() == 0) {

            hud.dismiss();
            Toast.makeText(AgeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            return;
        }

        FirebaseDatabase.getInstance().getReference()
                .child("users").child(user_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        hud.dismiss();
                        // An empty record ends here without a message, leaving the user on this
                        // screen.
                        if (dataSnapshot.getValue() == null) {

                            return;
                        }

                        // The record is mapped onto SenpaiMEUser and kept as the app-wide login
                        // user. This screen is then finished, so back does not return to it.
                        SenpaiMEUser user = dataSnapshot.getValue(SenpaiMEUser.class);
                        AppData.getInstance().setLoginUser(user);
                        Intent homeIntent = new Intent(AgeActivity.this, HomeActivity.class);
                        startActivity(homeIntent);
                        finish();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        // A cancelled read, such as one refused by database rules, is reported
                        // with the auth_failed message.
                        hud.dismiss();
                        Toast.makeText(AgeActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
