/*
 * Drives HomeActivity under Robolectric after signing in through the AppTestSupport helpers,
 * checking which fragment each pager position holds and what the nav buttons do. One test walks
 * the pager through the profile, chat and center buttons and a simulated drag. The other counts
 * listeners through lifecycle moves and data changes. Fragments are found by the tag
 * FragmentPagerAdapter gives each page, so positions 0 to 3 hold the profile, home, messages and
 * match pages.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTestSupport {

    /** The pager's pages, the nav buttons with their backgrounds, and no swiping by touch. */
    @Test
    public void navButtonsSelectPagesAndTouchDoesNotSwipe() {
        signIn("me@mail.example");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Lets posted work and pending data callbacks run before the pager is inspected; the pager
        // starts at position 1, the home page.
        idle();
        NonSwipeableViewPager pager = home.findViewById(R.id.container1);
        View screen = home.getWindow().getDecorView();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(HomeFragment.class, page(home, 1).getClass());

        click(screen, R.id.profile);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ProfileFragment.class, page(home, 0).getClass());
        assertBackgrounds(home, R.drawable.navbtn_profile_sel, R.drawable.navbtn_chat);

        // Synthetic leftward drag: it starts 10px from the right edge, and each of ten moves steps
        // a further w/12 left, so with w = 480 it goes 470, 430, ... 70 and then lifts at x = 10.
        // A plain ViewPager would flip from page 0 to page 1 here, so staying at 0 shows that
        // touch paging is off.
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        int w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * w / 12, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
        assertEquals(0, pager.getCurrentItem());

        click(screen, R.id.chat);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(MaessageFragment.class, page(home, 2).getClass());
        assertBackgrounds(home, R.drawable.navbtn_profile, R.drawable.navbtn_chat_sel);

        click(screen, R.id.center);
        assertEquals(1, pager.getCurrentItem());
        assertBackgrounds(home, R.drawable.navbtn_profile, R.drawable.navbtn_chat);

        // Page 3 has no nav button, so it is reached only by setting the item directly.
        pager.setCurrentItem(3);
        idle();
        assertEquals(MatchDialogFragment.class, page(home, 3).getClass());
    }

    /** Home keeps one listener of each kind through restarts, reloads of the deck and chats, and none once destroyed. */
    @Test
    public void homeListenersDoNotPileUp() throws Exception {
        String me = signIn("me@mail.example");
        storeUser("b");
        storeUser("c");
        // The match with c is marked as already shown, so no match popup opens and adds listeners
        // during the count.
        MatchPopupTest.put("matches/" + me + "/c", "i_like", "1", "like_me", "1", "is_show", "1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        idle();
        // Baseline after setup; each later step must leave the same number attached, and destroy
        // must leave none.
        int attached = listeners();
        controller.pause().stop().start().resume();
        idle();
        assertEquals(attached, listeners());
        // The accept click and a newly stored user reload the deck and chats, which must replace
        // listeners rather than add more.
        click(controller.get().getWindow().getDecorView(), R.id.acceptBtn);
        storeUser("d");
        idle();
        assertEquals(attached, listeners());
        controller.pause().stop().destroy();
        assertEquals(0, listeners());
    }

    /**
     * Looks a page up by FragmentPagerAdapter's tag scheme; it returns null for a position whose
     * fragment has not been created yet.
     */
    private static Fragment page(HomeActivity home, int position) {
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container1 + ":" + position);
    }

    /**
     * Compares the drawable resource each nav button's background was inflated from, read through
     * Robolectric's shadow.
     */
    private static void assertBackgrounds(HomeActivity home, int profile, int chat) {
        assertEquals(profile, shadowOf(home.findViewById(R.id.profile).getBackground()).getCreatedFromResId());
        assertEquals(chat, shadowOf(home.findViewById(R.id.chat).getBackground()).getCreatedFromResId());
    }
}
