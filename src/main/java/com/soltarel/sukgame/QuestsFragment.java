/*
 * Shows places in two swipeable tabs, a list and a map, hosted in a ViewPager with a sliding tab
 * strip above it.
 */
package com.soltarel.sukgame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarel.sukgame.view.slidingtab.SlidingTabLayout;
import com.soltarel.sukgame.view.slidingtab.SlidingTabsFragmentAdapter;
import com.soltarel.sukgame.view.slidingtab.SlidingTabsPagerItem;

import java.util.Arrays;
import java.util.List;

/**
 * The places, as a list and on a map, each in its tab
 */
public class QuestsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quests, container, false);

        ViewPager contentViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        SlidingTabLayout slidingTabsLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

        // List order sets tab order, so the list tab comes first and the map tab second; each item
        // pairs a tab title with its page fragment.
        List<SlidingTabsPagerItem> pagerItems = Arrays.asList(
                new SlidingTabsPagerItem(getString(R.string.list), new PlaceListFragment()),
                new SlidingTabsPagerItem(getString(R.string.map), new PlaceMapsFragment()));

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        contentViewPager.setAdapter(new SlidingTabsFragmentAdapter(getChildFragmentManager(), pagerItems));
        // The tab strip is bound only after the adapter is set, so it attaches to a pager that
        // already holds both pages.
        slidingTabsLayout.setViewPager(contentViewPager);

        return rootView;
    }
}
