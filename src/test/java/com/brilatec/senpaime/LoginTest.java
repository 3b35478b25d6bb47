/*
 * Exercises email sign-in and password reset, reaching each screen the way the app does.
 * MainActivity's email button starts LogineamilActivity, whose forgot button starts
 * ForgotActivity, and each screen is built from the intent the previous one started, so extras
 * carry over. Accounts are created in FirebaseAuth with a users record and signed out before any
 * screen opens, so every login attempt starts signed out. The helpers type into the fields and
 * clear toasts before each click, so the asserted toast belongs to that attempt.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

    private static String string(int id) {
        return App.getInstance().getString(id);
    }

    /** Creates an email account with a users/<uid> record and signs it out. */
    private static String account(String email, String... pairs) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        storeUser(uid, pairs);
        // Signs out so that the screen under test has to authenticate by itself.
        FirebaseAuth.getInstance().signOut();
        idle();
        return uid;
    }

    /** The email sign-in screen as MainActivity opens it. */
    private static LogineamilActivity loginScreen() {
        // MainActivity forwards AppData's location as extras, so it is set before the chain
        // starts; emailSignInOpensHome checks these values on the signup intent.
        AppData.getInstance().setM_coor_lat("35.1");
        AppData.getInstance().setM_coor_lng("139.2");
        AppData.getInstance().setM_location("Osaka, Japan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.email_btn);
        // Built from the intent MainActivity started, so the login screen receives the location
        // extras.
        return Robolectric.buildActivity(LogineamilActivity.class, next(main)).setup().get();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void signIn(Activity login, String email, String password) {
        type(login, R.id.email_txt, email);
        type(login, R.id.password_txt, password);
        ShadowToast.reset();
        click(login.getWindow().getDecorView(), R.id.loginnext_btn);
    }

    private static ForgotActivity forgotScreen() {
        LogineamilActivity login = loginScreen();
        click(login.getWindow().getDecorView(), R.id.forgot_btn);
        Intent intent = next(login);
        // Confirms that the forgot button really started ForgotActivity before that screen is
        // built.
        assertEquals(ForgotActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotActivity.class, intent).setup().get();
    }

    private static void reset(Activity forgot, String email) {
        type(forgot, R.id.email_et, email);
        ShadowToast.reset();
        click(forgot.getWindow().getDecorView(), R.id.reset_tv);
    }

    /** Create account forwards the location; a good sign-in loads the user and opens home. */
    @Test
    public void emailSignInOpensHome() {
        String uid = account("aki@mail.example");
        LogineamilActivity login = loginScreen();
        View screen = login.getWindow().getDecorView();
        click(screen, R.id.create_accont_btn);
        Intent signup = next(login);
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("35.1", signup.getStringExtra("coor_lat"));
        assertEquals("139.2", signup.getStringExtra("coor_lng"));
        assertEquals("Osaka, Japan", signup.getStringExtra("location"));

        // A correct password loads the users record into AppData, replaces the location AppData
        // held with other values, starts home and finishes the login screen.
        signIn(login, "aki@mail.example", "secret123");
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(uid, AppData.getInstance().getLoginUser().getUid());
        assertEquals("35.6762", AppData.getInstance().getM_coor_lat());
        assertEquals("139.6503", AppData.getInstance().getM_coor_lng());
        assertEquals("Tokyo, Japan", AppData.getInstance().getM_location());
        assertTrue(login.isFinishing());
    }

    /** Empty email/password, wrong password, no record and a disabled account keep the user out. */
    @Test
    public void signInRefusals() {
        account("aki@mail.example");
        String banned = account("ban@mail.example");
        // The disabled account still authenticates, so its refusal must come from the isdisabled
        // flag in its record.
        db().child("users").child(banned).child("isdisabled").setValue(true);
        // An auth account with no users record, which covers the missing-record path.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("none@mail.example", "secret123");
        FirebaseAuth.getInstance().signOut();
        LogineamilActivity login = loginScreen();

        // Each attempt clears toasts before it clicks, so each assertion reads only that attempt's
        // message.
        signIn(login, "", "secret123");
        assertEquals("Please enter your email!", toast());
        signIn(login, "aki@mail.example", "");
        assertEquals("Please enter the password!", toast());
        signIn(login, "aki@mail.example", "wrong");
        assertEquals(string(R.string.auth_failed), toast());
        signIn(login, "none@mail.example", "secret123");
        assertEquals(string(R.string.auth_failed), toast());
        signIn(login, "ban@mail.example", "secret123");
        assertEquals(string(R.string.account_disabled), toast());
        // None of the five attempts started another screen, and the login screen stays open.
        assertNull(next(login));
        assertFalse(login.isFinishing());
    }

    /** A known address gets the reset mail and the screen closes. */
    @Test
    public void passwordResetSendsMail() {
        account("aki@mail.example");
        ForgotActivity forgot = forgotScreen();
        reset(forgot, "aki@mail.example");
        // The success toast joins the check_email string, the address, a newline and
        // reset_success.
        assertEquals(string(R.string.check_email) + "aki@mail.example\n" + string(R.string.reset_success), toast());
        assertTrue(forgot.isFinishing());
    }

    /** An empty or unknown address gets its toast and the screen stays. */
    @Test
    public void passwordResetRefusals() {
        // No account is created here, so any address is unknown to FirebaseAuth.
        ForgotActivity forgot = forgotScreen();
        reset(forgot, "");
        assertEquals("Please enter your email!", toast());
        // An unknown address gets reset_failed and, like the empty one, leaves the screen open.
        reset(forgot, "nobody@mail.example");
        assertEquals(string(R.string.reset_failed), toast());
        assertFalse(forgot.isFinishing());
    }
}
