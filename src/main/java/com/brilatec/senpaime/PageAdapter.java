/*
 * Builds a new fragment for each of four fixed pager positions.
 */
package com.brilatec.senpaime;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * HomeActivity's pages: 0 profile, 1 swipe deck, 2 messages, 3 match page.
 */
public class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ProfileFragment.newInstance();
            case 1:
                return HomeFragment.newInstance();
            case 2:
                return MaessageFragment.newInstance();
            default:
                // Every position other than 0, 1 and 2 lands here, so position 3 and any
                // out-of-range value both give the match page.
                return MatchDialogFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the switch: raising it without a new case would show the match
        // page again.
        return 4;
    }
}
