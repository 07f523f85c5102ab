/*
 * Stores the Application in a static field at onCreate so code with no Context can load resources;
 * the field is null before then.
 */
package com.soltarel.sukgame;

import android.app.Application;
import android.content.Context;

public class SukGameApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
