/*
 * Shows another user's profile full screen, for the id passed in the "to_ID" extra. One read of
 * users/<id> supplies the first picture, "name, age", five labelled answers shown through
 * EditinfoAdapter, and a distance in whole miles from the logged-in user's stored coordinates. The
 * back button just finishes the activity.
 */
package com.brilatec.senpaime;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class OhterProfileActivity extends AppCompatActivity {
    ListView otherprofilelistview;
    ImageView image;
    TextView name_age_text;
    TextView distance_txt;
    EditinfoAdapter profilelistadapter;
    private List<Editinfodata> profilelist1;
    Button back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first;
        // requesting them afterwards throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ohter_profile);
        otherprofilelistview=(ListView)findViewById(R.id.profileother_listview);
        image=(ImageView)findViewById(R.id.otherprofile);
        name_age_text=(TextView)findViewById(R.id.othername_agetext);
        // Filled once by the read in loaddata; the listener is single-value, so the five rows are
        // not added twice.
        profilelist1 = new ArrayList<>();
        String mid = getIntent().getStringExtra("to_ID");

        loaddata(mid);

        //back button to return the profile page
        distance_txt=(TextView)findViewById(R.id.distance_text);
        back_btn=(Button)findViewById(R.id.back_bt);
        back_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                    finish();
            }

        });

    }

    /**
     * Only starts the read; every view update happens in the callback.
     */
    private void loaddata(String id){
        final DatabaseReference dataUserRef= FirebaseDatabase.getInstance().getReference().child("users");

        dataUserRef.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The user node is read once; a cancelled read, or a user who no longer exists,
                // closes the screen.
                SenpaiMEOtherUser user = dataSnapshot.getValue(SenpaiMEOtherUser.class);
                if (user == null) {
                    finish();
                    return;
                }

                //****************** set Profile Pic.
                Glide.with(getApplicationContext())
                        .load(user.getUser_pics().isEmpty() ? null : user.getUser_pics().get(0))
                        .crossFade()
                        .into(image);
                String firstname = user.getFirst_name();
                String age = user.getAge();
                name_age_text.setText(firstname+", " +age);

                // The rows keep this order; each pairs a fixed question label with the user's
                // answer, which may be null.
                profilelist1.add(new Editinfodata("Anime Currently Watching", user.getWatching()));
                profilelist1.add(new Editinfodata("Favorite Animes & Mangas", user.getMangas()));
                profilelist1.add(new Editinfodata("Favorite Character to COSPLAY", user.getCosplay()));
                profilelist1.add(new Editinfodata("Attending an Upcoming Anime Expo/Con?", user.getAttending()));
                profilelist1.add(new Editinfodata("About Me", user.getAbout()));


                // Resource 0 is passed through to EditinfoAdapter; how rows are inflated is up to
                // that class.
                profilelistadapter = new EditinfoAdapter(getApplicationContext(),0,profilelist1);

                //calculate distance miles
                try {
                    double mlat = Double.parseDouble(user.getCoor_lng());
                    // mlat holds the stored longitude and mlon the latitude. locationB swaps them
                    // back, so it still gets the latitude as latitude. Parsing throws on a null or
                    // non-numeric coordinate, and then no distance is shown.
                    double mlon = Double.parseDouble(user.getCoor_lat());
                    double mlat2 = Double.parseDouble(AppData.getInstance().getLoginUser().getCoor_lat());
                    double mlon2= Double.parseDouble(AppData.getInstance().getLoginUser().getCoor_lng());
                    Location locationA = new Location("");

                    // locationA holds the logged-in user's position, with latitude and longitude
                    // in their usual places.
                    locationA.setLongitude(mlon2);
                    locationA.setLatitude(mlat2);

                    Location locationB = new Location("");
                    locationB.setLatitude(mlon);
                    locationB.setLongitude(mlat);

                    // distanceTo returns metres; dividing by 1609.344 gives miles and the int cast
                    // truncates, so 4000 m gives 2.49 and shows "2 mile away".
                    double distance = locationA.distanceTo(locationB) / 1609.344;
                    distance_txt.setText(String.valueOf((int)distance)+" mile away");
                } catch (Exception e) {
                }

                // Set after the distance step, whose failure is caught, so the list appears even
                // without a distance.
                otherprofilelistview.setAdapter(profilelistadapter);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                finish();
            }
        });



    }
}
