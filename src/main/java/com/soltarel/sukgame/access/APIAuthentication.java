/*
 * Stores the signed-in player's access token and cover image URL in a private SharedPreferences
 * file. A player counts as authenticated exactly when a token is stored. logout wipes the file and
 * restarts MainActivity.
 */
package com.soltarel.sukgame.access;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soltarel.sukgame.MainActivity;

public class APIAuthentication {

    private static final String PREFERENCES = "APIAuthentication";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String COVER_URL = "coverUrl";

    private Context context;
    private SharedPreferences preferences;

    public APIAuthentication(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isAuthenticated() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public String getCoverUrl() {
        return preferences.getString(COVER_URL, null);
    }

    public void setCoverUrl(String coverUrl) {
        preferences.edit().putString(COVER_URL, coverUrl).apply();
    }

    public void clear() {
        // Removes every key in this preferences file, both the token and the cover URL.
        preferences.edit().clear().apply();
    }

    /**
     * Clear the credential and go back to MainActivity, which sends a player who is not signed in to sign in.
     */
    public void logout() {
        clear();

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the start work when context is not an Activity; CLEAR_TOP drops any
        // activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
