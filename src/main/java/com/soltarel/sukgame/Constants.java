package com.soltarel.sukgame;

public class Constants {
    /**
     * Only "th" gives Place and Trophy their Thai name and story; any other value gives English.
     */
    public static final String LANGUAGE = "en";

    // The game's API server; a setting, so that a run can point it at another server
    public static String API_URL = "https://play-server.example/api/";
}
