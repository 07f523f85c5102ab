/*
 * Serves a list of title and fragment pairs to a ViewPager: page i shows item i's fragment, and
 * its title is the text SlidingTabLayout puts on tab i. The list is stored, not copied, so the
 * page count follows the caller's list.
 */
package com.soltarel.sukgame.view.slidingtab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SlidingTabsFragmentAdapter extends FragmentPagerAdapter {
    private List<SlidingTabsPagerItem> items;

    public SlidingTabsFragmentAdapter(FragmentManager fragmentManager, List<SlidingTabsPagerItem> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
