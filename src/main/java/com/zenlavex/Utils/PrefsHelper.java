/*
 * Wraps one private SharedPreferences file with typed getters and setters. getString falls back to
 * null and getBoolean to false when a key is absent. Every write uses apply, so it returns before
 * the value reaches disk, but later reads in the same process already see the value.
 */
package com.zenlavex.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's one preferences file.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "video_player";
    private static final String HIDDEN_PATHS_KEY = "hidden_paths";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** Saves the JSON map of hidden file names to the folders they came from. */
    public static void setPrefList(Context context, String json) {
        putString(context, HIDDEN_PATHS_KEY, json);
    }

    /**
     * Null until setPrefList has stored a value.
     */
    public static String getPrefList(Context context) {
        return getString(context, HIDDEN_PATHS_KEY);
    }
}
