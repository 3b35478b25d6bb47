/*
 * Checks MainActivity's two ways in: the email button's intent, which carries location extras
 * taken from AppData, and the Facebook callbacks, invoked directly with a hand-built LoginResult.
 * The same result is used twice. The first call has no users record and routes to
 * FBGenderActivity. After a record is stored for the Firebase uid that call created, the second
 * routes home.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class MainActivityTest extends AppTestSupport {

    /**
     * Seeds AppData's location before setup, because the test expects these exact values as extras
     * on the intents the activity starts.
     */
    private MainActivity start() {
        AppData.getInstance().setM_coor_lat("35.1");
        AppData.getInstance().setM_coor_lng("139.2");
        AppData.getInstance().setM_location("Tokyo, Japan");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The email button opens email sign-in with AppData's location extras. */
    @Test
    public void emailButtonOpensEmailSignIn() {
        MainActivity main = start();
        click(main.getWindow().getDecorView(), R.id.email_btn);
        Intent intent = next(main);
        assertEquals(LogineamilActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("35.1", intent.getStringExtra("coor_lat"));
        assertEquals("139.2", intent.getStringExtra("coor_lng"));
        assertEquals("Tokyo, Japan", intent.getStringExtra("location"));
    }

    /** Facebook sign-in sends a new user to FBGenderActivity, a returning one home; cancel toasts. */
    @Test
    public void facebookSignInNewThenReturningUser() {
        MainActivity main = start();
        // The current Profile supplies the name and id that the test expects in the
        // FBGenderActivity extras.
        Profile.setCurrentProfile(new Profile("fb42", "Aki", null, "Sato", "Aki Sato", null));
        LoginResult result = new LoginResult(new AccessToken("fb-token", "app-id", "fb42",
                Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null),
                Collections.singleton("email"), Collections.<String>emptySet());
        // Calls the Facebook callback directly instead of running the login flow.
        main.onSuccess(result);
        idle();
        Intent intent = next(main);
        assertEquals(FBGenderActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("user_pic").contains("fb42"));
        assertEquals("Aki", intent.getStringExtra("first_name"));
        assertEquals("Sato", intent.getStringExtra("last_name"));
        assertEquals("35.1", intent.getStringExtra("coor_lat"));

        // The first onSuccess left a Firebase user signed in; storing its record and signing out
        // makes the second call a returning user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        storeUser(uid);
        FirebaseAuth.getInstance().signOut();
        main.onSuccess(result);
        idle();
        assertEquals(HomeActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(uid, AppData.getInstance().getLoginUser().getUid());

        // Cancel only shows a toast; no started activity is asserted.
        main.onCancel();
        assertEquals("Facebook login cancelled.", toast());
    }
}
