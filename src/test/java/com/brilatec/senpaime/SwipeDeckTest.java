/*
 * Drives HomeActivity's card deck in Robolectric: each test signs in and writes candidate users
 * under users/<uid> with store before its first deck(), top() or shown() call, because that first
 * call builds the activity and so loads the deck. Cards are the children of swipeView, with the
 * last child on top. Tests act by clicking buttons or by sending touch events through the
 * activity, then read the card views, AppData's card_Count and the matches and report records.
 * home caches the activity for one test, and JUnit makes a new test object for each test.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SwipeDeckTest extends AppTestSupport {

    private HomeActivity home;

    /**
     * Starts from record(uid) and lays the pairs over it as key, value, key, value, so store("b",
     * "age", "27") replaces the age. Keys must be Strings and the count must be even, or the cast
     * or pairs[i + 1] throws. Values keep their type, so "27" is stored as text and isdisabled as
     * a Boolean.
     */
    private static void store(String uid, Object... pairs) {
        Map<String, Object> user = record(uid);
        for (int i = 0; i < pairs.length; i += 2) user.put((String) pairs[i], pairs[i + 1]);
        db().child("users").child(uid).setValue(user);
    }

    private ViewGroup deck() {
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
            idle();
        }
        return home.findViewById(R.id.swipeView);
    }

    private View top() {
        // A ViewGroup draws later children over earlier ones, so the last child is the top card;
        // with no cards the index is -1 and getChildAt returns null.
        return deck().getChildAt(deck().getChildCount() - 1);
    }

    private static int dot(View card, int id) {
        ImageView dot = card.findViewById(id);
        // A hidden dot, INVISIBLE or GONE, reads as 0; a visible one gives the resource id its
        // drawable came from, which tells circle from circleinvers.
        return dot.getVisibility() != View.VISIBLE ? 0 : shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private void assertDots(int... resIds) {
        int[] ids = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4, R.id.circle5};
        for (int i = 0; i < 5; i++) assertEquals("dot " + (i + 1), resIds[i], dot(top(), ids[i]));
    }

    /** A card with photo dots, "name, age", "Nmi" and its panel; like and reject by button. */
    @Test
    public void deckShowsCardsAndButtonsLikeAndReject() {
        String me = signIn("me@mail.example", "show_gender", "Men");
        store("b", "gender", "Male", "age", "27", "coor_lat", "34.6937", "coor_lng", "135.5023",
                "about", "Cosplayer", "user_pics", Arrays.asList("b0", "", "b2", "b3", ""));
        store("c", "gender", "Male");
        View card = top();
        assertEquals(2, deck().getChildCount());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.content).getVisibility());
        assertEquals("Nameb, 27", text(card, R.id.name_age_text));
        assertEquals("244mi", text(card, R.id.location_text));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.about_tv1).getVisibility());
        // The about text stays hidden until the panel opens; the open panel repeats name, age and
        // distance in its own views.
        click(card, R.id.panel_up_btn);
        assertEquals(View.VISIBLE, card.findViewById(R.id.about_tv1).getVisibility());
        assertEquals("Cosplayer", text(card, R.id.about_tv1));
        assertEquals("Nameb, 27", text(card, R.id.name_age_text1));
        assertEquals("244mi", text(card, R.id.location_text1));

        int on = R.drawable.circle, off = R.drawable.circleinvers;
        assertDots(0, on, off, off, 0);
        // Right moves the lit dot forward and stops at the last shown dot: dot 2 goes to 3, two
        // more clicks leave it on 4, and left brings it back to 3.
        click(card, R.id.rightbutton);
        assertDots(0, off, on, off, 0);
        click(card, R.id.rightbutton);
        click(card, R.id.rightbutton);
        assertDots(0, off, off, on, 0);
        click(card, R.id.leftbutton);
        assertDots(0, off, on, off, 0);

        // Accept writes "1" on both sides, i_like under my record and like_me under b's, and c
        // comes to the top; reject writes "0" the same way.
        click(home.getWindow().getDecorView(), R.id.acceptBtn);
        assertEquals("1", value("matches/" + me + "/b/i_like"));
        assertEquals("1", value("matches/b/" + me + "/like_me"));
        assertEquals("Namec, 25", text(top(), R.id.name_age_text));
        click(home.getWindow().getDecorView(), R.id.rejectBtn);
        assertEquals("0", value("matches/" + me + "/c/i_like"));
        assertEquals("0", value("matches/c/" + me + "/like_me"));
        assertEquals(0, deck().getChildCount());
    }

    /** Each button swipe lowers the pending count once, and each user is swiped once. */
    @Test
    public void buttonsCountEachCardOnce() {
        signIn("me@mail.example");
        for (String uid : new String[] {"b", "c", "d", "e"}) store(uid);
        deck();
        assertEquals(4, AppData.getInstance().card_Count);
        List<String> swiped = new ArrayList<>();
        int[] buttons = {R.id.acceptBtn, R.id.rejectBtn, R.id.acceptBtn, R.id.rejectBtn};
        for (int i = 0; i < 4; i++) {
            swiped.add(text(top(), R.id.name_age_text));
            click(home.getWindow().getDecorView(), buttons[i]);
            // The count drops by one for each swipe, whether the button is accept or reject.
            assertEquals(3 - i, AppData.getInstance().card_Count);
        }
        // A list of four names that equals a set of four distinct names shows that no card came
        // twice; card order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Nameb, 25", "Namec, 25", "Named, 25", "Namee, 25")), new HashSet<>(swiped));
        assertEquals(0, deck().getChildCount());
    }

    /**
     * Presses at the deck's centre in window coordinates, moves in five equal steps 10 ms apart
     * and lifts at x + dx, all with one down time so they form one gesture. With dx = 100 the
     * moves reach 20, 40, 60, 80 and 100 pixels. Sending the events through the activity lets the
     * view tree dispatch and intercept them as it would for a finger.
     */
    private void drag(float dx) {
        View deck = deck();
        int[] at = new int[2];
        deck.getLocationInWindow(at);
        float x = at[0] + deck.getWidth() / 2f, y = at[1] + deck.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Dragging the top card right likes, left rejects, a short drag changes nothing. */
    @Test
    public void dragSwipesLikeAndReject() {
        String me = signIn("me@mail.example");
        store("b");
        store("c");
        float w = deck().getWidth();
        // A drag of a fifth of the width leaves both cards and writes no match, while half the
        // width swipes, so the threshold lies between w/5 and w/2.
        drag(w / 5);
        assertEquals(2, deck().getChildCount());
        assertNull(value("matches/" + me));
        drag(w / 2);
        assertEquals(1, AppData.getInstance().card_Count);
        assertEquals("1", value("matches/" + me + "/b/i_like"));
        assertEquals("1", value("matches/b/" + me + "/like_me"));
        drag(-w / 2);
        assertEquals("0", value("matches/" + me + "/c/i_like"));
        assertEquals("0", value("matches/c/" + me + "/like_me"));
    }

    /** With no location the user is told, and the ripple runs while no card has come. */
    @Test
    public void noLocationToastAndRippleWhileLoading() {
        signIn("me@mail.example", "coor_lat", "0.0", "coor_lng", "0.0");
        deck();
        assertEquals("Please enter your location on Settings page.", toast());
        RippleBackground ripple = home.findViewById(R.id.content);
        assertEquals(View.VISIBLE, ripple.getVisibility());
        assertTrue(ripple.isRippleAnimationRunning());
        assertEquals(View.VISIBLE, home.findViewById(R.id.profilecenterimage).getVisibility());
    }

    /** Gender, distance limit in miles, inclusive age range, isdisabled, self, and users liked or swiped. */
    @Test
    public void deckFiltersUsers() {
        String me = signIn("me@mail.example", "show_gender", "Women", "show_distance", "10", "show_age", "20-30");
        // a20 at latitude 35.8192 is kept and far at 35.8232 is dropped, so the 10-mile limit
        // falls between those two latitudes for the signed-in user's position.
        store("a20", "age", "20", "coor_lat", "35.8192");
        store("a30", "age", "30");
        store("a19", "age", "19");
        store("a31", "age", "31");
        store("far", "coor_lat", "35.8232");
        store("male", "gender", "Male");
        store("off", "isdisabled", true);
        store("likesme", "user_pics", Arrays.asList());
        store("swiped");
        // A like_me from likesme does not hide that user, but an i_like of "0" for swiped does;
        // likesme also shows with an empty picture list.
        db().child("matches").child(me).child("likesme").child("like_me").setValue("1");
        db().child("matches").child(me).child("swiped").child("i_like").setValue("0");
        // The expected list runs from the bottom card up, so a20 is on top.
        assertEquals(Arrays.asList("Namelikesme, 25", "Namea30, 30", "Namea20, 20"), shown());
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < deck().getChildCount(); i++) shown.add(text(deck().getChildAt(i), R.id.name_age_text));
        return shown;
    }

    /** A deck built again, after signing in as another user, shows its own users, not the last deck's. */
    @Test
    public void newDeckShowsItsOwnUsers() {
        String first = signIn("me@mail.example");
        store("b");
        assertEquals(Arrays.asList("Nameb, 25"), shown());
        // b is deleted and c is added before the second sign-in, so the new deck must be read from
        // the database again and not carried over from the first deck.
        db().child("users").child("b").setValue(null);
        store("c");
        signIn("two@mail.example");
        home = null;
        assertEquals(new HashSet<>(Arrays.asList("Name" + first + ", 25", "Namec, 25")), new HashSet<>(shown()));
    }

    private Dialog sheet(int button) {
        // Opens the sheet from the top card's report button and presses button in it. R.id.report
        // brings up the reason choices, which the tests then find in this same dialog's window,
        // and R.id.button_cancel closes the dialog.
        click(top(), R.id.report_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    /** Report from a card writes the chosen reason; Cancel closes either sheet. */
    @Test
    public void reportFromCard() {
        String me = signIn("me@mail.example");
        store("b");
        Dialog dialog = sheet(R.id.report);
        assertEquals("We won't tell Nameb", text(dialog.getWindow().getDecorView(), R.id.report_text));
        click(dialog.getWindow().getDecorView(), R.id.in_appro);
        assertEquals("Inappropriate photos", value("report/" + me + "/b"));
        assertFalse(dialog.isShowing());

        dialog = sheet(R.id.report);
        click(dialog.getWindow().getDecorView(), R.id.in_like_spam);
        // A second report of the same user replaces the first reason, because both are written to
        // the same path.
        assertEquals("Feels like spam", value("report/" + me + "/b"));
        assertFalse(dialog.isShowing());

        assertFalse(sheet(R.id.button_cancel).isShowing());
        dialog = sheet(R.id.report);
        click(dialog.getWindow().getDecorView(), R.id.cancel);
        assertFalse(dialog.isShowing());
        // Neither cancel writes anything, so the last reason stays.
        assertEquals("Feels like spam", value("report/" + me + "/b"));
    }
}
