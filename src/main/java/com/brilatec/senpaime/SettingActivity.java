/*
 * Lets the signed-in user edit discovery preferences (location, the gender shown, a maximum
 * distance and an age range) and reach about, invite and sign-out. Each preference change is
 * written twice: to the login user cached in AppData and to that user's node under users/<uid> in
 * Firebase Realtime Database through playersRef. onCreate wires the listeners and slider bounds,
 * then onResume loads the cached user into the views through reloadView. The location comes back
 * asynchronously from the Places autocomplete screen through onActivityResult, matched by request
 * code.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.apptik.widget.MultiSlider;

public class SettingActivity extends AppCompatActivity {

    private Button setting_back_btn;
    private TextView location_text;
    private Button location_btn;
    private Button about_btn;
    private TextView about_tv;
    private Button invite_btn;
    private TextView invite_tv;
    private Button showme_btn;
    private TextView showmetext;
    private Button sign_out_btn;
    private SeekBar distance_bar;
    private TextView distance_text;
    private MultiSlider showageslider;
    private TextView age_text;
    FirebaseAuth auth;
    /**
     * Hold the two ends of the age range as text. reloadView seeds both from the cached show_age,
     * and the slider listener replaces whichever end moved.
     */
    String start_age_text, end_age_text;

    DatabaseReference playersRef;
    public Context mContext;

    /**
     * Ties the autocomplete launch to its result in onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);
        mContext = this;

        auth = FirebaseAuth.getInstance();
        // Points at users/<uid> for the current Firebase user; getCurrentUser() returns null when
        // nobody is signed in, so this screen expects an active session.
        playersRef = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid());

        setting_back_btn = (Button)findViewById(R.id.setting_back_button);
        setting_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        location_btn = (Button)findViewById(R.id.location);
        location_text = (TextView)findViewById(R.id.locationtext);
        SenpaiMEUser loginUser = AppData.getInstance().getLoginUser();
        location_text.setText(loginUser.getLocation());
        // Stops the soft keyboard from opening when the location text is tapped, because a tap
        // opens the place picker instead.
        location_text.setShowSoftInputOnFocus(false);
        location_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location text and the location button launch the same full-screen
                // autocomplete. If Play services is missing or needs repair, the exception is only
                // printed and no picker opens.
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(SettingActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

            }
        });
        location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(SettingActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

            }
        });
        about_btn = (Button)findViewById(R.id.about);
        about_tv = (TextView)findViewById(R.id.about_tv);
        about_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        invite_btn = (Button)findViewById(R.id.invitefriends);
        invite_tv = (TextView)findViewById(R.id.invite_tv);
        invite_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a plain-text share message to whichever app the user picks through
                // ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this app I'm using called SenpaiME! It's awesome!\n\nhttps://play.google.com/store/apps/details?id=com.example.senpaime&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        showme_btn = (Button)findViewById(R.id.showme);
        showmetext = (TextView)findViewById(R.id.showmetext);
        showmetext.setShowSoftInputOnFocus(false);
        showmetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowmeActivity.class);
                startActivity(intent);
            }
        });
        showme_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowmeActivity.class);
                startActivity(intent);
            }
        });

        sign_out_btn = (Button)findViewById(R.id.sign_out_btn);
        sign_out_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes isdisabled as the text "true" through playersRef, then signs out and
                // opens MainActivity. Finishing this screen removes it from the back stack, so
                // Back from MainActivity does not return here.
                playersRef.child("isdisabled").setValue(String.valueOf(true));
                auth.signOut();
                Intent intent = new Intent(mContext, MainActivity.class);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                startActivity(intent);
                SettingActivity.this.finish();
            }
        });

        distance_text = (TextView)findViewById(R.id.distance_text);
        distance_bar = (SeekBar) findViewById(R.id.seekBar);
        // perform seek bar change listener event used for getting the progress value
        distance_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest progress between callbacks so that onStopTrackingTouch can save the
            // value where the drag ended.
            int progressChangedValue = 0;



            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
                // The top value 100 is shown as "100+ mi", matching reloadView and the "100"
                // fallback of getShow_distance; a progress of 42 shows "42 mi".
                if(progressChangedValue == 100) distance_text.setText("100+ mi");
                else distance_text.setText(String.valueOf(progressChangedValue) + " mi");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saves only when a drag ends, first to the cached user in AppData and then to
            // show_distance in Firebase as a string. The setProgress call in reloadView triggers
            // onProgressChanged but not this callback, so loading the screen writes nothing back.
            public void onStopTrackingTouch(SeekBar seekBar) {
                SenpaiMEUser loginUser = AppData.getInstance().getLoginUser();
                loginUser.setShow_distance(String.valueOf(progressChangedValue));
                AppData.getInstance().setLoginUser(loginUser);
                playersRef.child("show_distance").setValue(String.valueOf(progressChangedValue));
            }
        });
        // The bar runs from 0 to 100 miles.
        distance_bar.setMax(100);

        age_text = (TextView)findViewById(R.id.age_text);
        showageslider = (MultiSlider) findViewById(R.id.range_slider5);
        showageslider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Thumb 0 is the lower age and any other index the upper. Each move rewrites the
                // whole range: moving thumb 0 to 21 while the upper end is 45 saves "21-45" to the
                // cache and to show_age.
                if(thumbIndex == 0)
                {
                    start_age_text = String.valueOf(value);
                }
                else{
                    end_age_text = String.valueOf(value);
                }
                age_text.setText(start_age_text + "-" + end_age_text);
                SenpaiMEUser loginUser = AppData.getInstance().getLoginUser();
                loginUser.setShow_age(String.valueOf(start_age_text + "-" + end_age_text));
                AppData.getInstance().setLoginUser(loginUser);
                playersRef.child("show_age").setValue(start_age_text + "-" + end_age_text);
            }
        });
        // The age range runs from 18 to 60 in steps of 1.
        showageslider.setStep(1);
        showageslider.setMax(60);
        showageslider.setMin(18);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cached user each time the screen comes to the front, so values changed
        // elsewhere in the cache appear when the user returns.
        SenpaiMEUser user = AppData.getInstance().getLoginUser();
        reloadView(user);
    }

    /**
     * Copies the cached preferences into the views. show_distance must parse as an integer, and
     * show_age must hold two integers joined by "-", as the getter fallbacks "100" and "18-45" do.
     * For "18-45" the thumbs are set to 18 and 45, and start_age_text and end_age_text are seeded
     * with the same values.
     */
    private void reloadView(SenpaiMEUser user) {
        location_text.setText(user.getLocation());
        showmetext.setText(user.getShow_gender());
        if(user.getShow_distance().equals("100")){distance_text.setText("100+ mi");}
        else distance_text.setText(user.getShow_distance()+" mi");
        distance_bar.setProgress(Integer.valueOf(user.getShow_distance()));
        age_text.setText(user.getShow_age());
        String[] strings = user.getShow_age().split("-");
        showageslider.getThumb(0).setValue(Integer.valueOf(strings[0]));
        showageslider.getThumb(1).setValue(Integer.valueOf(strings[1]));
        start_age_text = strings[0];
        end_age_text = strings[1];
    }

    // A place has been received; use requestCode to track the request.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the picked place's latitude, longitude and address are written three times:
        // to AppData's m_ fields, to the cached login user and to the Firebase node. location_text
        // is not changed here; the reloadView that onResume runs after this result shows the new
        // address.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                AppData.getInstance().setM_coor_lat(String.valueOf(place.getLatLng().latitude));
                AppData.getInstance().setM_coor_lng(String.valueOf(place.getLatLng().longitude));
                AppData.getInstance().setM_location(place.getAddress().toString());
                SenpaiMEUser loginUser = AppData.getInstance().getLoginUser();
                loginUser.setLocation(place.getAddress().toString());
                loginUser.setCoor_lat(String.valueOf(place.getLatLng().latitude));
                loginUser.setCoor_lng(String.valueOf(place.getLatLng().longitude));
                AppData.getInstance().setLoginUser(loginUser);

                playersRef.child("location").setValue(place.getAddress());
                playersRef.child("coor_lat").setValue(String.valueOf(place.getLatLng().latitude));
                playersRef.child("coor_lng").setValue(String.valueOf(place.getLatLng().longitude));
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // An error result only reads the status; the cached user and the database stay
                // unchanged.
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }


}
