/*
 * Base activity that lets subclasses set the support action bar's title with one call.
 */
package com.soltarel.sukgame;

import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {

    protected void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
