/*
 * Takes a new Facebook account through the two sign-up screens, FBGenderActivity and then
 * FBAgeActivity. It checks both the extras passed between them and the users/<uid> record written
 * at the end.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

public class FacebookSignupTest extends AppTestSupport {

    /** A new Facebook account picks gender and age, gets users/<uid> and goes home. */
    @Test
    public void facebookSignupWritesTheRecord() {
        // Signing in to Firebase with a Facebook credential creates the current user, whose uid
        // the record must carry; idle lets the sign-in complete.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token"));
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // AppData's location matches the intent extras, so the record gets the same values
        // whichever source the screens read.
        AppData.getInstance().setM_location("Kyoto, Japan");
        AppData.getInstance().setM_coor_lat("35.01");
        AppData.getInstance().setM_coor_lng("135.76");
        Intent first = new Intent(RuntimeEnvironment.getApplication(), FBGenderActivity.class)
                .putExtra("user_pic", "file:///pics/ken.png").putExtra("first_name", "Ken")
                .putExtra("last_name", "Sato").putExtra("email", "ken@mail.com").putExtra("coor_lat", "35.01")
                .putExtra("coor_lng", "135.76").putExtra("location", "Kyoto, Japan");
        FBGenderActivity gender = SignupTest.start(FBGenderActivity.class, first);
        View screen = gender.getWindow().getDecorView();
        // Index 0 of the picker shows Male, as the assertion below checks.
        SignupTest.pick(0);
        assertEquals("Male", text(screen, R.id.gendertext));
        click(screen, R.id.loginnext_btn3);

        Intent toAge = next(gender);
        String[][] extras = {{"user_pic", "file:///pics/ken.png"}, {"first_name", "Ken"}, {"last_name", "Sato"},
                {"email", "ken@mail.com"}, {"gender", "Male"}, {"location", "Kyoto, Japan"}};
        // The key is passed as the assertion message, so a failure names the extra that differs.
        for (String[] extra : extras) assertEquals(extra[0], extra[1], toAge.getStringExtra(extra[0]));

        FBAgeActivity age = SignupTest.start(FBAgeActivity.class, toAge);
        screen = age.getWindow().getDecorView();
        // Index 7 of this picker gives age 25.
        SignupTest.pick(7);
        assertEquals("25", text(screen, R.id.agetext));
        click(screen, R.id.loginnext_btn4);

        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) value("users/" + uid);
        // The defaults written at this sign-up differ from AppTestSupport.record; for example,
        // show_age is 18-45 here instead of 18-60.
        String[][] fields = {{"uid", uid}, {"email", "ken@mail.com"}, {"first_name", "Ken"}, {"last_name", "Sato"},
                {"gender", "Male"}, {"age", "25"}, {"location", "Kyoto, Japan"}, {"coor_lat", "35.01"},
                {"coor_lng", "135.76"}, {"show_age", "18-45"}, {"show_distance", "100"},
                {"show_gender", "Men and Women"}, {"isfacebook", "0"}, {"device", "Android"}};
        for (String[] field : fields) assertEquals(field[0], field[1], user.get(field[0]));
        assertEquals(false, user.get("isdisabled"));
        // Only the Facebook picture fills the first of five photo slots, and the rest are empty
        // strings.
        assertEquals(Arrays.asList("file:///pics/ken.png", "", "", "", ""), user.get("user_pics"));
        assertEquals("Ken", AppData.getInstance().getLoginUser().getFirst_name());
        assertEquals(uid, AppData.getInstance().getLoginUser().getUid());
        // The age screen must finish as HomeActivity starts, so going back does not return to
        // sign-up.
        assertEquals(HomeActivity.class.getName(), next(age).getComponent().getClassName());
        assertTrue(age.isFinishing());
    }
}
