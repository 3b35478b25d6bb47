/*
 * Collects the user's age in the Facebook sign-up path, then writes a full profile record and
 * opens the home screen. onCreate builds a bottom option picker of ages 18 to 60 and shows it at
 * once. A pick there, or a change on the layout's NumberPicker when one exists, writes the age
 * into a text field that keeps the on-screen keyboard closed. The next button merges that age with
 * the names, email, gender and picture passed as intent extras and the location held in AppData,
 * then stores everything under users/<uid>. setProfile then reads that record back, stores it as
 * the logged-in user and moves on to HomeActivity.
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FBAgeActivity extends AppCompatActivity{
    Button back_btn;
    ImageView sign_next_btn;
    NumberPicker fbagepicker;
    EditText inputagetext;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private KProgressHUD hud;

    /**
     * Profile fields gathered on each next click; as a field it keeps its keys, so a second click
     * overwrites the same entries instead of adding new ones.
     */
    Map<String, Object> map_prams = new HashMap<>();
    MyOptionsPickerView singlePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; Android throws if window features are
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fbage);


        // 将要显示的数据放到一个数组中
        final MyOptionsPickerView singlePicker = new MyOptionsPickerView<String>(this);
        // Picker index maps to age by offset 18: index 0 is 18 and index 42 is 60, so the list
        // holds 43 entries.
        final ArrayList<Integer> items = new ArrayList<>();


        for(int i = 18; i <= 60; i++) {
            items.add(i);

        }

        singlePicker.setPicker(items);
        // 设置标题
        singlePicker.setTitle("Age");
        // 设置是否循环滚动
        singlePicker.setCyclic(false);
        // Preselects index 0, i.e. age 18.
        singlePicker.setSelectOptions(0);
        singlePicker.setSubmitButtonText("Done");
        singlePicker.setCancelButtonText("Cancel");
        singlePicker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the index into items, so picking index 5 writes "23".
                inputagetext.setText(String.valueOf(items.get(options1)));

            }
        });
        // The select callback runs only after the user picks, by which time onCreate has assigned
        // inputagetext below.
        singlePicker.show();

        back_btn = (Button) findViewById(R.id.loginback_btn4);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inputagetext= (EditText)findViewById(R.id.agetext);
        // Focusing the field does not open the on-screen keyboard, so the age is normally filled
        // in by one of the pickers.
        inputagetext.setShowSoftInputOnFocus(false);

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        sign_next_btn = (ImageView)findViewById(R.id.loginnext_btn4);

        sign_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String age = inputagetext.getText().toString();
                // Only emptiness is checked; the age is stored as the field's text string.
                if (TextUtils.isEmpty(age)) {
                    Toast.makeText(getApplicationContext(), "Please enter your age!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The signed-in user's uid keys the whole record.
                    FirebaseUser user = mAuth.getCurrentUser();
                    map_prams.put("uid", user.getUid());
                    map_prams.put("email", getIntent().getStringExtra("email"));
                    map_prams.put("first_name", getIntent().getStringExtra("first_name"));
                    map_prams.put("gender", getIntent().getStringExtra("gender"));
                    map_prams.put("age", age);
                    map_prams.put("last_name", getIntent().getStringExtra("last_name"));
                    // Location and coordinates come from the AppData singleton rather than from
                    // intent extras.
                    map_prams.put("location", AppData.getInstance().m_location);
                    map_prams.put("coor_lat", AppData.getInstance().m_coor_lat);
                    map_prams.put("coor_lng", AppData.getInstance().m_coor_lng);
                    // Default discovery settings, all written as strings.
                    map_prams.put("show_age", "18-45");
                    map_prams.put("show_distance", "100");
                    map_prams.put("show_gender", "Men and Women");
                    map_prams.put("isfacebook", "0");
                    map_prams.put("cosplay", "");
                    map_prams.put("attending", "");
                    map_prams.put("watching", "");
                    map_prams.put("mangas", "");
                    map_prams.put("about", "");
                    // Stored as a boolean, unlike the string-valued flags above.
                    map_prams.put("isdisabled", false);
                    map_prams.put("device", "Android");

                    // setValue replaces the whole users/<uid> node with the map, removing any
                    // children it held before; the write is queued and not awaited.
                    mFirebaseDatabase.child("users").child(user.getUid()).setValue(map_prams);
                    // The picture slots "0" to "4" are written after the replace above, which
                    // would otherwise wipe them because the map has no user_pics key; slot 0 gets
                    // the user_pic extra and the rest hold empty strings.
                    mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("0").setValue(getIntent().getStringExtra("user_pic"));
                    mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("1").setValue("");
                    mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("2").setValue("");
                    mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("3").setValue("");
                    mFirebaseDatabase.child("users").child(user.getUid()).child("user_pics").child("4").setValue("");
                    // Reads the record just written back to build the logged-in user.
                    setProfile();
                }
            }
        });
        fbagepicker = (NumberPicker)findViewById(R.id.fbage_picker);
        inputagetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                singlePicker.show();
            }
        });
        // A one-element array lets the anonymous listener assign a value, since inner classes can
        // only capture effectively final locals.
        final String[] text = {""};

        // The layout may not contain this picker, so it is configured only when found.
        if (fbagepicker != null) {
            // Same 18 to 60 range as the option picker; wrapping moves from 60 back to 18.
            fbagepicker.setMinValue(18);
            fbagepicker.setMaxValue(60);
            fbagepicker.setWrapSelectorWheel(true);
            fbagepicker.setOnValueChangedListener(
                    new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            text[0] = String.valueOf(newVal);
                            try {
                                inputagetext.setText(text[0]);
                            } catch (Exception e) {

                            }
                        }
                    });
        }

    }
    /**
     * Hides the soft keyboard attached to the given field's window; flag 0 requests no special
     * hiding behaviour.
     */
    protected void hideSoftKeyboard(EditText input){
        InputMethodManager imm = (InputMethodManager)
                getSystemService(FBAgeActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private void setProfile() {
        // The HUD cannot be cancelled, so it blocks the screen until one of the callbacks below
        // dismisses it.
        hud =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1)
                .show();
        // Starts empty so that a missing current user, caught as NullPointerException, falls into
        // the length check and shows the network error.
        String uid = "";
        try {
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }catch (NullPointerException e){

        }
        if (uid.length() == 0){
            hud.dismiss();
            Toast.makeText(this, getString(R.string.network_error) , Toast.LENGTH_LONG).show();
            return;
        }
        // A single-value listener fires once and then detaches.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        hud.dismiss();
                        // A null value means no record exists at users/<uid>; the HUD is gone and
                        // the screen stays with no message.
                        if(dataSnapshot.getValue() == null){
                            return;
                        }
                        // Firebase maps the snapshot's keys onto SenpaiMEUser by field names.
                        SenpaiMEUser user = dataSnapshot.getValue(SenpaiMEUser.class);

                        AppData.getInstance().setLoginUser(user);

                        Intent intent = new Intent(FBAgeActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen, so back from HomeActivity does not return
                        // here.
                        finish();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        hud.dismiss();
                        // Shown when the read is refused or fails.
                        Toast.makeText(FBAgeActivity.this, getString(R.string.auth_failed) , Toast.LENGTH_LONG).show();
                    }
                });
    }
}
