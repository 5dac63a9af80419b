/*
 * Base activity that gives its subclasses the status bar height.
 */
package com.vellenia.flylink.ui.activity;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * 状态栏高度 in pixels, 0 when the system does not say
     */
    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    public int getStatusBarHeight() {
        // Looks up the platform dimen by name. getIdentifier answers 0 when no such resource
        // exists, and that gives the 0 result.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
