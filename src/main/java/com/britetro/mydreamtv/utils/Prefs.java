/*
 * Wraps one private SharedPreferences file in static helpers, so any class can read and write
 * session and settings values once init has run. Reads give null, an empty string or false for an
 * absent key; writes go through apply, so they return before the file is written.
 */
package com.britetro.mydreamtv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The app's one settings and session store. */
public class Prefs {
    /**
     * After init both fields refer to the same SharedPreferences object, so writes through either
     * show in both.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences sharedPreferences;
    public static List<String> outputFormats = Arrays.asList("ts", "m3u8");
    public static String timeZone = TimeZone.getDefault().getID();

    /**
     * Must run before any other method here: until then both fields are null and each read or
     * write throws NullPointerException.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("oturum", Context.MODE_PRIVATE);
        sharedPreferences = preferences;
    }

    public static String get(String key) {
        return preferences.getString(key, null);
    }

    public static String getString(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * A null value deletes the key, so a later get returns null and getString returns an empty
     * string.
     */
    public static void putString(String key, String value) {
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
