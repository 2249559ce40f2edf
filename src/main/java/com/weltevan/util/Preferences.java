/*
 * Thin wrappers over the given context's default shared preferences. Each write uses commit(), so
 * the value is on disk when the call returns; the result of commit is discarded.
 */
package com.weltevan.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's own preferences.
 */
public class Preferences {
    public static String getString(Context c, String key, String defaultValue) {
        // The default is returned when the key is missing.
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, defaultValue);
    }

    public static void putString(Context c, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(key, value).commit();
    }
}
