/*
 * Lets the signed-in user choose which gender to be shown: Men, Women, or Men and Women. The
 * choice is kept the same in three places: the check mark and text colours on screen, the cached
 * login user in AppData, and the show_gender child under users/<uid> in Firebase Realtime
 * Database. onCreate first paints the stored choice. It then wires one click listener per option,
 * and each listener repaints the screen and saves the new value. The back button only finishes the
 * activity.
 */
package com.brilatec.senpaime;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ShowmeActivity extends AppCompatActivity {

    private Button backbtn;
    /**
     * Each option has a label and an image. The chosen option gets the check drawable and the red
     * colour, and the other two get no image and the hint colour.
     */
    private TextView men_tv, women_tv, menandwomen_tv;
    private ImageView manimage, womenimage, manandwomenimage;


    /**
     * Holds the last value picked by a click. It is written and read only inside the three
     * listeners, so it stays null until the first click.
     */
    String data;
    FirebaseAuth auth;
    /**
     * Points at users/<uid> for the signed-in user. It is set once in onCreate and used by every
     * listener to write show_gender.
     */
    DatabaseReference playersRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws, so the window is made
        // title-less and fullscreen before the layout is inflated.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_showme);

        men_tv = findViewById(R.id.men_tv);
        women_tv = findViewById(R.id.women_tv);
        menandwomen_tv = findViewById(R.id.menandwomen_tv);
        backbtn = findViewById(R.id.setting_back_button);
        manimage = findViewById(R.id.manimage);
        womenimage = findViewById(R.id.womenimage);
        manandwomenimage = findViewById(R.id.manandwomenimage);

        auth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen needs a signed-in Firebase
        // user. With no user, onCreate throws a NullPointerException.
        playersRef = FirebaseDatabase.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid());

        // The starting choice is read from the cached login user, not from the database. It must
        // be non-null, because equals is called on it.
        String show_gender = AppData.getInstance().getLoginUser().getShow_gender();
        // The match is exact and case-sensitive. "Men" and "Women" select those rows. Any other
        // value, such as "Men and Women" or "men", falls to the else branch and checks the
        // combined option.
        if(show_gender.equals("Men")){
            manimage.setImageResource(R.drawable.tbl_check);
            // Resource id 0 clears the image, so only one check mark is ever shown.
            womenimage.setImageResource(0);
            manandwomenimage.setImageResource(0);
            men_tv.setTextColor(getResources().getColor(R.color.colorRed0));
            women_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
            menandwomen_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
        }else if(show_gender.equals("Women")){
            manimage.setImageResource(0);
            womenimage.setImageResource(R.drawable.tbl_check);
            manandwomenimage.setImageResource(0);
            men_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
            women_tv.setTextColor(getResources().getColor(R.color.colorRed0));
            menandwomen_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
        }else{
            manimage.setImageResource(0);
            womenimage.setImageResource(0);
            manandwomenimage.setImageResource(R.drawable.tbl_check);
            men_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
            women_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
            menandwomen_tv.setTextColor(getResources().getColor(R.color.colorRed0));
        }

        // The three listeners repeat the same steps with their own value. Each one repaints the
        // options, updates the cached SenpaiMEUser, stores it back in AppData, and then writes the
        // value to Firebase.
        men_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manimage.setImageResource(R.drawable.tbl_check);
                womenimage.setImageResource(0);
                manandwomenimage.setImageResource(0);
                men_tv.setTextColor(getResources().getColor(R.color.colorRed0));
                women_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
                menandwomen_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
                data="Men";
                SenpaiMEUser user = AppData.getInstance().getLoginUser();
                user.setShow_gender(data);
                // The user is stored back in AppData so that later getLoginUser calls see the new
                // choice right away. They do not wait for the asynchronous database write.
                AppData.getInstance().setLoginUser(user);
                // Overwrites only the show_gender child and leaves the user's other fields
                // untouched.
                playersRef.child("show_gender").setValue(data);
            }
        });
        women_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manimage.setImageResource(0);
                womenimage.setImageResource(R.drawable.tbl_check);
                manandwomenimage.setImageResource(0);
                men_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
                women_tv.setTextColor(getResources().getColor(R.color.colorRed0));
                menandwomen_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
                data="Women";
                SenpaiMEUser user = AppData.getInstance().getLoginUser();
                user.setShow_gender(data);
                AppData.getInstance().setLoginUser(user);
                playersRef.child("show_gender").setValue(data);
            }
        });
        menandwomen_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manimage.setImageResource(0);
                womenimage.setImageResource(0);
                manandwomenimage.setImageResource(R.drawable.tbl_check);
                men_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
                women_tv.setTextColor(getResources().getColor(R.color.place_autocomplete_search_hint));
                menandwomen_tv.setTextColor(getResources().getColor(R.color.colorRed0));
                // This exact string is what later reads see. When the screen reopens, the value is
                // neither "Men" nor "Women", so the else branch in onCreate restores this option.
                data="Men and Women";
                SenpaiMEUser user = AppData.getInstance().getLoginUser();
                user.setShow_gender(data);
                AppData.getInstance().setLoginUser(user);
                playersRef.child("show_gender").setValue(data);
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing needs saving on exit, because each click has already saved its choice.
                ShowmeActivity.this.finish();
            }
        });

    }
}
