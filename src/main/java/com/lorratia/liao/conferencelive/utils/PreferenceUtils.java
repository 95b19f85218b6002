/*
 * Static access to one private SharedPreferences file: read a flag, write a flag, write a string.
 * Every call opens the same file by name, so values written by one call are seen by the others.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings that outlive a logout (such as first_open), kept apart from the user's
 * preferences in AppPrefs, which logging out clears.
 */
public class PreferenceUtils {

    /**
     * The file name every method uses. Changing it loses all values already stored.
     */
    private static final String PREFS_NAME = "app_settings";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored flag, false when none is stored.
     */
    public static boolean getBoolean2(Context context, String key) {
        // A key that was never stored reads as false, the same as a stored false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background. A read right after this call already sees the
        // new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        // The class offers no matching getter for strings.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
