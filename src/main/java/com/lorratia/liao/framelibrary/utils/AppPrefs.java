/*
 * Reads and writes go through one private preferences file whose name is fixed here. Being logged
 * in is decided only by whether a token is stored.
 */
package com.lorratia.liao.framelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's one preferences file for the signed-in user: ACCESS_TOKEN, USER_NAME, NICK_NAME,
 * MOBILE, AVATAR, COMPANY, IS_PERFECTED. Logging out clears the whole file.
 */
public class AppPrefs {

    public static final String PREFS_NAME = "app_prefs";

    public static SharedPreferences getPreferences(Context context) {
        // Every caller gets the same file, since the name is a constant.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Logged in means a token is stored.
     */
    public static boolean isLoggedIn(Context context) {
        // The default "" makes a missing key count as logged out, and an empty stored token counts
        // the same way.
        return !TextUtils.isEmpty(getPreferences(context).getString("ACCESS_TOKEN", ""));
    }
}
