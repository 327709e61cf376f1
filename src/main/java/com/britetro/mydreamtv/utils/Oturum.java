package com.britetro.mydreamtv.utils;

/** The session store of {@link Prefs} under the names the revize helpers use. */
public class Oturum extends Prefs {
    public static String b(String key) {
        return get(key);
    }

    public static void e(String key, String value) {
        putString(key, value);
    }

    public static String oku(String key) {
        return getString(key);
    }
}
