/*
 * Converts between dp, sp and pixels and reports screen size, all from display metrics taken from
 * the system Resources rather than from an activity context. DialogUtils uses the screen sizes to
 * size dialogs.
 */
package com.vellenia.flylink.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DisplayUtils {
    private static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    /**
     * @func dp to px
     */
    public static int dp2px(float value) {
        // The float result is truncated, e.g. 1.3 dp at density 2.5 gives 3.25, returned as 3.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }
    /**
     * @func sp to px
     */
    public static int sp2px(float value) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics);
    }
    /**
     * @func px to dp
     */
    public static int px2dp(float value) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 50 px at density 3.0 is 16.67,
        // returned as 17.
        return (int)(value / displayMetrics.density + 0.5f);
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }
}
