/*
 * Touch checks across the app's screens, the four home pager pages, the opened card and the rating
 * popup. For each one, check gathers the shown views that have click listeners. It records in
 * faults any that are zero-sized, that a tap at their centre does not click exactly once, or that
 * overlap another such view that is neither their ancestor nor their descendant. Faults pile up
 * across every check call and are asserted once at the end, so one run reports every problem.
 */
package com.brilatec.senpaime;

import static com.brilatec.senpaime.MatchPopupTest.put;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** On a phone-sized screen, every shown control has a size, a touch on it runs its click, and none covers another. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTouchTest extends AppTestSupport {

    /**
     * Shared by every check call in the test; each entry names the screen, the view's id and the
     * fault.
     */
    private final List<String> faults = new ArrayList<>();

    /**
     * Walks the tree depth first, adding a parent before its children; a view that is not shown is
     * skipped together with its whole subtree.
     */
    private static void clickable(View v, List<View> out) {
        if (!v.isShown()) return;
        if (v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickable(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean contains(View parent, View v) {
        // Walks v's ancestors up to the first parent that is not a View; a view never counts as
        // containing itself.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) if (p == parent) return true;
        return false;
    }

    /** Touches the centre of each clickable view inside the window (the pager's other pages lie beside it). */
    private void check(String screen, View root) {
        View window = root.getRootView();
        List<View> views = new ArrayList<>(), all = new ArrayList<>();
        clickable(root, all);
        for (View v : all) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Off-screen pager pages lie beside the window, with x below 0 or past its width, and
            // are dropped; a top edge above the window is still kept.
            if (at[0] >= 0 && at[0] < window.getWidth() && at[1] < window.getHeight()) views.add(v);
        }
        for (View v : views) {
            // A clickable view with no id makes getResourceEntryName throw, so every tapped
            // control needs an id.
            String name = screen + " " + v.getResources().getResourceEntryName(v.getId());
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is 0x0");
                continue;
            }
            // The real listener is saved and swapped for a counter, so the tap does not navigate
            // away; it is put back once the taps are done.
            View.OnClickListener listener = shadowOf(v).getOnClickListener();
            int[] clicks = {0};
            v.setOnClickListener(x -> clicks[0]++);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // An EditText takes the focus on its first touch, as on a device, and clicks on the next.
            for (int tap = 0; tap < (v instanceof EditText ? 2 : 1) && clicks[0] == 0; tap++) {
                long t = SystemClock.uptimeMillis() + tap * 500;
                float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
                window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
                idle();
            }
            v.setOnClickListener(listener);
            // The count must be exactly one; zero means the touch went to some other view.
            if (clicks[0] != 1) faults.add(name + " does not get its touch");
            Rect mine = new Rect(), other = new Rect();
            v.getGlobalVisibleRect(mine);
            for (View o : views) {
                // Only views outside each other's subtree count; an overlapping pair is reported
                // twice, once from each side.
                if (o != v && o.getGlobalVisibleRect(other) && Rect.intersects(mine, other) && !contains(v, o) && !contains(o, v)) {
                    faults.add(name + " overlaps " + o.getResources().getResourceEntryName(o.getId()));
                }
            }
        }
    }

    private Activity start(Class<? extends Activity> type) {
        // Every screen gets to_ID "u2", the matched user with a chat, so chat and other-profile
        // screens have someone to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("to_ID", "u2");
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper for a simulated second runs the work the screen posts with a
        // delay before its controls are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void everyControlTakesItsTouch() {
        String me = signIn("me@mail.example");
        storeUser("u2");
        // u2 is matched with a chat, u3 is matched without one, and u4 has no match, so the home
        // pages have matches and others to list.
        put("matches/" + me + "/u2", "i_like", "1", "like_me", "1", "isChat", "1", "is_show", "1");
        storeUser("u3");
        put("matches/" + me + "/u3", "i_like", "1", "like_me", "1", "is_show", "1");
        storeUser("u4");
        AppData.getInstance().toID = "u2";
        List<Class<? extends Activity>> types = List.of(MainActivity.class, LogineamilActivity.class,
                ForgotActivity.class, SignupActivity.class, SetPasswordActivity.class, FirstnameActivity.class,
                GenderActivity.class, AgeActivity.class, PhotoActivity.class, FBGenderActivity.class,
                FBAgeActivity.class, OhterProfileActivity.class, SettingActivity.class, ShowmeActivity.class,
                AboutActivity.class, EditinfoActivity.class, ChatActivity.class);
        for (Class<? extends Activity> type : types) {
            check(type.getSimpleName(), start(type).getWindow().getDecorView());
        }
        Activity home = start(HomeActivity.class);
        View screen = home.getWindow().getDecorView();
        ViewPager pager = home.findViewById(R.id.container1);
        // Page 1 also opens its card panel, which is checked in its open state.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle();
            check("page " + page, screen);
            if (page == 1) {
                click(screen, R.id.panel_up_btn);
                check("open card", screen);
            }
        }
        start(HomeActivity.class);
        start(HomeActivity.class);
        check("rating popup", MatchPopupTest.popup().getContentView());
        // Comparing with an empty list puts every collected fault into the failure message.
        assertEquals(Collections.emptyList(), faults);
    }
}
