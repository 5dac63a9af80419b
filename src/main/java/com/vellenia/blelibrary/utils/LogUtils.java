package com.vellenia.blelibrary.utils;

import android.util.Log;

/**
 * Debug log of the library, off when isDebug is false.
 */
public class LogUtils {
    public static boolean isDebug = true;

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
