/*
 * Covers the popups HomeActivity raises and the match page at pager position 3, and holds static
 * helpers that the other test classes reuse. Data is seeded with put before home() builds the
 * activity, or changed afterward and flushed with idle. Results are read back from the latest
 * Robolectric popup window, from database values and from started intents. A match pops up only
 * when matches/<me>/<uid> has i_like and like_me both "1" and no is_show. The rating prompt is
 * driven by activity creations and stops once review or feedback is stored as Done in the
 * PopupCount preferences.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class MatchPopupTest extends AppTestSupport {
    /**
     * Store path shared by the market and web checks; the tests prefix it with a scheme, and the
     * tweet check also appends the hl parameter.
     */
    static final String STORE = "play.google.com/store/apps/details?id=com.example.senpaime";

    /**
     * Takes alternating keys and values, so an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. setValue replaces the whole node, so children written earlier at that path are
     * dropped.
     */
    static void put(String path, String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        db().child(path).setValue(map);
    }

    /**
     * Each call builds a new HomeActivity, which also counts as one creation for the rating
     * prompt.
     */
    static HomeActivity home() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /**
     * Requires the page's fragment to exist; otherwise getView is called on null.
     */
    static View page(HomeActivity home, int n) {
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container1 + ":" + n).getView();
    }

    /** The model of the Glide request made for an image view. */
    static Object photo(View root, int id) throws Exception {
        // Reads the private field model of the object Glide left in the view's tag, so this
        // depends on that request class keeping the field name.
        Object request = root.findViewById(id).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    static PopupWindow popup() {
        // Returns only the most recently created popup; earlier ones are reached through the
        // window roots instead.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static int background(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Facebook and Twitter share and Rate with its web fallback, on the match popup or page. */
    static void shares(Activity activity, View view) {
        // Android grants INTERNET at install; Robolectric needs it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        click(view, R.id.btn_fb_share);
        assertEquals(FacebookActivity.class.getName(), next(activity).getComponent().getClassName());
        click(view, R.id.btn_tw_share);
        Uri tweet = next(activity).getData();
        // The query is stripped so the base endpoint is compared apart from each parameter; via is
        // present but empty.
        assertEquals("https://twitter.com/intent/tweet", tweet.buildUpon().clearQuery().toString());
        assertEquals("Hey, check out this app I'm using called SenpaiME! It's awesome!", tweet.getQueryParameter("text"));
        assertEquals("https://" + STORE + "&hl=en", tweet.getQueryParameter("url"));
        assertEquals("", tweet.getQueryParameter("via"));
        assertEquals("dating app", tweet.getQueryParameter("hashtags"));
        assertStore(activity, view, R.id.btn_rate);
    }

    /** The market link, then the web page when no app handles market:. */
    static void assertStore(Activity activity, View view, int button) {
        click(view, button);
        // Resolvers are not checked at this point, so the market: intent is simply recorded.
        assertEquals("market://details?id=com.example.senpaime", next(activity).getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Only the web intent gets a resolver. With checkActivities on, Robolectric throws for any
        // intent that nothing resolves, so the market: start fails and the code falls back to the
        // web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(view, button);
        // Turned off again so later starts are recorded without needing resolvers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(web.getData(), next(activity).getData());
    }

    /** A new mutual like pops up the match with its buttons. */
    @Test
    public void matchPopupShowsNewMutualLike() throws Exception {
        String me = signIn("me@mail.example");
        storeUser("u2", "first_name", "Ann", "age", "24");
        put("matches/" + me + "/u2", "i_like", "1", "like_me", "1");
        HomeActivity home = home();
        View view = popup().getContentView();
        // is_show is written when the popup shows, so this match will not pop up again.
        assertEquals("1", value("matches/" + me + "/u2/is_show"));
        assertEquals("Ann , 24", text(view, R.id.textView34));
        assertEquals("pic0-u2", photo(view, R.id.imageView15));
        shares(home, view);
        // Message sets isChat on both sides of the match, starts ChatActivity for that user and
        // dismisses the popup.
        click(view, R.id.message_button);
        assertEquals("1", value("matches/" + me + "/u2/isChat"));
        assertEquals("1", value("matches/u2/" + me + "/isChat"));
        Intent chat = next(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("to_ID"));
        assertFalse(popup().isShowing());
    }

    /** Only a mutual like not yet shown pops up, also when it arrives later; close dismisses it. */
    @Test
    public void matchPopupRules() {
        String me = signIn("me@mail.example");
        storeUser("u5", "first_name", "Eve");
        // u2 has already been shown, u3 and u4 are not mutual, and u5 becomes mutual only after
        // home is up.
        put("matches/" + me + "/u2", "i_like", "1", "like_me", "1", "is_show", "1");
        put("matches/" + me + "/u3", "i_like", "1", "like_me", "0");
        put("matches/" + me + "/u4", "i_like", "1");
        put("matches/" + me + "/u5", "i_like", "1");
        home();
        // None of the seeded matches qualifies when the activity is created.
        assertNull(popup());
        // A later change to like_me reaches the live listener once idle runs the callbacks.
        db().child("matches/" + me + "/u5/like_me").setValue("1");
        idle();
        assertEquals("Eve , 25", text(popup().getContentView(), R.id.textView34));
        assertEquals("1", value("matches/" + me + "/u5/is_show"));
        // Matches that never qualified get no is_show.
        assertNull(value("matches/" + me + "/u3/is_show"));
        assertNull(value("matches/" + me + "/u4/is_show"));
        click(popup().getContentView(), R.id.exit_btn);
        assertFalse(popup().isShowing());
    }

    /** Two new matches in one snapshot: each popup shows and messages its own user; a deleted user's stays blank. */
    @Test
    public void matchPopupsKeepTheirOwnUser() {
        String me = signIn("me@mail.example");
        storeUser("u2", "first_name", "Ann", "age", "24");
        // Both matches are written in one setValue so they arrive in a single snapshot; u3 has no
        // users record.
        Map<String, Object> both = new HashMap<>();
        for (String uid : new String[] {"u2", "u3"}) {
            Map<String, Object> match = new HashMap<>();
            match.put("i_like", "1");
            match.put("like_me", "1");
            both.put(uid, match);
        }
        db().child("matches/" + me).setValue(both);
        HomeActivity home = home();
        // The latest popup belongs to u3, whose missing record leaves the name blank.
        assertEquals("", text(popup().getContentView(), R.id.textView34));
        View first = null;
        // Takes the first window root that holds a message button; the test then requires it to be
        // u2's popup, so each popup must keep its own user rather than the last one loaded.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (first == null && root.findViewById(R.id.message_button) != null) first = root;
        }
        assertEquals("Ann , 24", text(first, R.id.textView34));
        click(first, R.id.message_button);
        assertEquals("u2", next(home).getStringExtra("to_ID"));
        assertEquals("1", value("matches/" + me + "/u2/isChat"));
        // Messaging from u2's popup must not touch u3's match.
        assertNull(value("matches/" + me + "/u3/isChat"));
    }

    /**
     * Builds that many activities, then advances the main looper one second so a delayed prompt
     * can show. It returns the latest popup, which may come from an earlier call.
     */
    static PopupWindow prompt(int creations) {
        for (int i = 0; i < creations; i++) home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return popup();
    }

    /** The third creation shows the prompt; yes -> review; its yes opens the store and ends it. */
    @Test
    public void ratingPromptOnThirdCreation() {
        signIn("me@mail.example");
        // Two creations show nothing; the third, on the next line, shows the enjoying prompt.
        assertNull(prompt(2));
        View view = prompt(1).getContentView();
        assertEquals(R.drawable.bg_enjoying, background(view, R.id.pop_bg));
        click(view, R.id.yesBtn);
        View review = popup().getContentView();
        assertEquals(R.drawable.bg_review, background(review, R.id.pop_bg));
        Activity home = (Activity) review.getContext();
        // Yes on the review popup opens the store, checked through both the market path and the
        // web path.
        assertStore(home, review, R.id.yesBtn);
        // Done under review stops further prompts: three more creations leave the same popup as
        // the latest.
        assertEquals("Done", prefs().getString("review", null));
        PopupWindow last = popup();
        assertFalse(last.isShowing());
        prompt(3);
        assertSame(last, popup());
    }

    /**
     * The preferences file where the prompt's answers are stored as Done.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PopupCount", Context.MODE_PRIVATE);
    }

    /** Declining keeps the prompt coming; no -> feedback, whose yes opens the mail chooser and ends it. */
    @Test
    public void ratingPromptDeclined() {
        signIn("me@mail.example");
        // Declines the enjoying prompt, then answers no on the popup that follows; three more
        // creations bring the prompt back.
        click(prompt(3).getContentView(), R.id.notBtn);
        click(popup().getContentView(), R.id.notBtn);
        click(prompt(3).getContentView(), R.id.notBtn);
        View feedback = popup().getContentView();
        assertEquals(R.drawable.bg_feedback, background(feedback, R.id.pop_bg));
        click(feedback, R.id.yesBtn);
        assertEquals("Done", prefs().getString("feedback", null));
        // The started intent is a chooser, so the mail intent it wraps is read from EXTRA_INTENT.
        Intent mail = next((Activity) feedback.getContext()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        PopupWindow last = popup();
        // As with review, a Done feedback answer keeps further creations from showing a new popup.
        prompt(3);
        assertSame(last, popup());
    }

    /** The match page shows AppData.toID's user and its buttons; exit returns to page 1. */
    @Test
    public void matchPage() throws Exception {
        String me = signIn("me@mail.example");
        storeUser("u2", "first_name", "Ann", "age", "24");
        // The match page reads the other user from AppData.toID, which must be set before the
        // activity is built.
        AppData.getInstance().toID = "u2";
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.container1);
        // Position 3 has no nav button, so it is selected directly, and idle lets the page load.
        pager.setCurrentItem(3);
        idle();
        View view = page(home, 3);
        assertEquals("Ann , 24", text(view, R.id.textView34));
        assertEquals("pic0-u2", photo(view, R.id.imageView15));
        shares(home, view);
        click(view, R.id.message_button);
        assertEquals("1", value("matches/" + me + "/u2/isChat"));
        assertEquals("1", value("matches/u2/" + me + "/isChat"));
        assertEquals("u2", next(home).getStringExtra("to_ID"));
        // Exit sends the pager back to the home page, position 1.
        click(view, R.id.exit_btn);
        assertEquals(1, pager.getCurrentItem());
    }

    /** The match page of a user with no pictures shows the name; one left before its read returns stays quiet. */
    @Test
    public void matchPageWithoutPicturesOrLeftEarly() throws Exception {
        signIn("me@mail.example");
        storeUser("u2", "first_name", "Ann", "age", "24");
        // Removing user_pics covers the case with no photo, where the name must still show.
        db().child("users/u2/user_pics").setValue(null);
        AppData.getInstance().toID = "u2";
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.container1);
        pager.setCurrentItem(3);
        idle();
        assertEquals("Ann , 24", text(page(home, 3), R.id.textView34));
        // A second match fragment is added and removed at once, so its pending read returns after
        // it has left; the test passes if that callback throws nothing.
        home.getSupportFragmentManager().beginTransaction().add(new MatchDialogFragment(), "left").commitNow();
        home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().findFragmentByTag("left")).commitNow();
        idle();
    }

    /** EnjoyingDialogFragment shows the prompt layout. */
    @Test
    public void enjoyingFragmentShowsPrompt() {
        // A bare FragmentActivity hosts the fragment, so it is tested apart from HomeActivity;
        // commitNow makes its view available immediately.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EnjoyingDialogFragment fragment = EnjoyingDialogFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "enjoying").commitNow();
        View view = fragment.getView();
        // The buttons are identified by their content descriptions.
        assertEquals("Yes", view.findViewById(R.id.yesBtn).getContentDescription());
        assertEquals("No", view.findViewById(R.id.notBtn).getContentDescription());
        assertEquals(R.drawable.bg_enjoying, background(view, R.id.pop_bg));
    }
}
