package com.vellenia.util;

/**
 * Remembers when the user refused a permission (SPUtil key "denied_<permission>", millis), so an
 * app can avoid asking again too soon.
 */
public class PermissionsUtil {

    public static void setDeniedPermission(String[] permissions) {
        String now = System.currentTimeMillis() + "";
        for (String permission : permissions) {
            SPUtil.putString("denied_" + permission, now);
        }
    }
}
