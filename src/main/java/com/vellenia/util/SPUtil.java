package com.vellenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store over SharedPreferences; NetInterface.init calls init first. A program
 * that never calls it (the jlota screen, whose BleManager2 keeps its MAC history here) stores nothing.
 */
public class SPUtil {
    private static final String NAME = "sjty_sp";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when the key is absent. */
    public static String getString(String key) {
        return sp == null ? null : sp.getString(key, null);
    }

    public static void putString(String key, String value) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
