/*
 * Static helpers built on the context held by NetInterface: they read and cache the app's version
 * name, send the user back to the configured login screen, and open the app store on this app's
 * page or on a developer search. The version is cached in a static field after the first
 * successful lookup. A failed lookup returns an empty string and leaves the cache null, so the
 * next call tries again.
 */
package com.vellenia.net.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vellenia.net.NetInterface;

/**
 * 跟上下文和系统功能相关
 */
public class ContextUtil {

    /**
     * Cached versionName shared by both getters; it stays null until a lookup succeeds.
     */
    private static String version;

    /**
     * 获取当前app纯版本号
     *
     * @return 1.0.0
     */
    public static String getAppVersionPure() {
        if (version == null) {
            // 获取app的版本号
            try {
                // Flags 0 ask for basic package info only; versionName is what callers get, e.g.
                // "1.0.0".
                version = NetInterface.getContext().getPackageManager().getPackageInfo(NetInterface.getContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                // Returns without caching, so a later call retries the package lookup.
                return "";
            }
        }
        return version;
    }

    public static String getAppVersion() {
        Log.v("DESC", "获取当前app的版本号");
        if (version == null) {
            // The result is read through the shared field rather than the return value; if it is
            // still null, "" is returned instead of "V:null". For example, versionName "1.2.0"
            // gives "V:1.2.0".
            getAppVersionPure();
            if (version == null) return "";
        }
        return "V:" + version;
    }

    public static void goRelogin() {
        Log.v("DESC", "跳转到登录界面\n" +
                "调用初始化Application时的重新登陆处理接口\n" +
                "跳转到初始化设定的登录界面");
        // The relogin hook runs before any activity is finished, so it can still act on the
        // current screens.
        if (null != NetInterface.getRelogin()) {
            NetInterface.getRelogin().relgoinBefor();
        }
        NetInterface.finishAll(false);
        Intent intent = new Intent(NetInterface.getContext(), NetInterface.getLoginActityClazz());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在非Activity类中启动Activity时需要
        NetInterface.getContext().startActivity(intent);
    }

    /**
     * 跳转到市场--app详情
     */
    public static void goMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * 跳转到市场--当前开发者其他作品
     */
    public static void goMarketSearch(Context context, String dev) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // market: //search?q=pub:googlename(开发者)
        intent.setData(Uri.parse("market://search?q=pub:" + dev));
        context.startActivity(intent);
    }
}
