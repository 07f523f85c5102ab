/*
 * Fragment base whose helper switches the host's support action bar between a transparent
 * background and the app's primary color.
 */
package com.soltarel.sukgame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

public class DrawerBaseFragment extends Fragment {

    /**
     * The host activity must be an ActionBarActivity or the cast fails, and a new ColorDrawable is
     * set on every call.
     */
    protected void setActionBarTransparent(boolean transparent) {
        int color = transparent ? Color.TRANSPARENT : getResources().getColor(R.color.primary);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }
}
