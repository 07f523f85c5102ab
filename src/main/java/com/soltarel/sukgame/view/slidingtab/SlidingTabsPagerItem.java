/*
 * Holds one page's tab title and fragment together, both fixed at construction, for
 * SlidingTabsFragmentAdapter to read.
 */
package com.soltarel.sukgame.view.slidingtab;

import android.support.v4.app.Fragment;

public class SlidingTabsPagerItem {
    private String title;
    private Fragment fragment;

    public SlidingTabsPagerItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
