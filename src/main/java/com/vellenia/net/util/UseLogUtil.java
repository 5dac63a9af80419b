/*
 * Builds a usage record covering the time from NetInterface's start time until now and stores it
 * as JSON under "userLog" before sending, so a failed upload can be retried on a later call. It
 * uploads through NetDataAppUseLog only when a cookie is stored and a latitude can be found;
 * otherwise the stored record stays in place. addUseLog() first resends any stored record without
 * deleting it, then overwrites the store with the new record and sends that one with deletion on
 * success.
 */
package com.vellenia.net.util;

import android.util.Log;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetInterface;
import com.vellenia.net.api.NetDataAppUseLog;
import com.vellenia.net.bean.AppUsedLog;
import com.vellenia.net.bean.ReBean;
import com.vellenia.util.SPUtil;

import java.util.Date;

/**
 * app使用日志工具类
 */
public class UseLogUtil {
    public static void addUserLogLocalStore() {
        // Public retry path: sends the stored record and removes it once the upload succeeds.
        addUserLogLocalStore(true);
    }

    /**
     * 判断本地日志是否存在，存在则上传
     *
     * @param deleteStore 成功后是否删除本地内容
     */
    private static void addUserLogLocalStore(boolean deleteStore) {
        Log.v("DESC", "判断本地日志是否存在，存在则上传");
        String logStr = SPUtil.getString("userLog");
        // With nothing stored, or only a blank value, nothing is sent.
        if (!StrUtil.isBlank(logStr)) {
            AppUsedLog appUsedLog = ReBean.getDateGson().fromJson(logStr, AppUsedLog.class);
            addUseLog(appUsedLog, deleteStore);
        }
    }

    /**
     * 上报旧使用日志到服务器（成功后不删除，异步原因可能本地保存的日志已更新）
     * 保存新的使用日志
     * 上报新的使用日志（成功删除，异步原因可能本地保存的日志已更新）
     */
    public static void addUseLog() {
        Log.v("DESC", "上报旧使用日志到服务器（成功后不删除，异步原因可能本地保存的日志已更新）\n" +
                "保存新的使用日志\n" +
                "上报新的使用日志（成功删除，异步原因可能本地保存的日志已更新）");
        // 上传已存储在本地的日志
        addUserLogLocalStore(false);
        // 上传新日志
        AppUsedLog appUsedLog = new AppUsedLog();
        // Session start comes from NetInterface, which is reset after each successful upload.
        appUsedLog.setStartTime(new Date(NetInterface.getStartTime()));
        appUsedLog.setEndTime(new Date());
        // Whole seconds via integer division, e.g. 125500 ms elapsed gives 125.
        appUsedLog.setTimeLength((System.currentTimeMillis() - NetInterface.getStartTime()) / 1000);
        appUsedLog.setCreateTime(new Date());
        appUsedLog.setClientPlatform("Android");
        // Carries the "V:" prefix, or is empty when the version lookup failed.
        appUsedLog.setVersionNo(ContextUtil.getAppVersion());
        // Overwrites any older stored record; that record was already parsed and handed off at the
        // call above.
        SPUtil.putString("userLog", ReBean.getDateGson().toJson(appUsedLog));// 保存到本地，防止请求失败
        addUseLog(appUsedLog, true);
    }

    private static void checkLocation(AppUsedLog appUsedLog) {
        // Only fills location when it is missing, so a record parsed from storage that already has
        // one keeps its values.
        if (null == appUsedLog.getLatitude()) {
            // May start a background location refresh, and may return null.
            LocationUtil location = LocationUtil.getLocation();
            if (null != location) {
                // 已获取到经纬度
                appUsedLog.setLatitude(location.getLatitude());
                appUsedLog.setLongitude(location.getLongitude());
                // 是否同时获取到区域
                if (null != location.getDistrict()) {
                    // 设置到使用日志
                    appUsedLog.setCity(location.getDistrict().getCity());
                    appUsedLog.setProvince(location.getDistrict().getProvince());
                    appUsedLog.setCountry(location.getDistrict().getCountry());
                }
            }
        }
    }

    /**
     * 上报使用日志到服务器
     *
     * @param deleteStore 成功后是否删除本地内容
     */
    private static void addUseLog(AppUsedLog appUsedLog, boolean deleteStore) {
        Log.v("DESC", "上报使用日志到服务器\n" +
                "deleteStore 成功后是否删除本地内容");
        // Not logged in: the record stays stored for a later attempt.
        if (!SessionUtil.hasCookie()) {
            // 未登录，不上传
            return;
        }
        checkLocation(appUsedLog);
        // Without a latitude the upload is skipped and the stored record is kept.
        if (null == appUsedLog.getLatitude()) {
            // 没获取到经纬度，不上报
            return;
        }
        new NetDataAppUseLog().add(appUsedLog, new AbsRequestBack<JsonElement>(false, false) {
            @Override
            public void requestSuccessBack(JsonElement data) {
                if (deleteStore) {
                    SPUtil.remove("userLog");
                }
                Log.e("UseLog", "requestSuccessBack add use log err : " + data.toString());
                // Every successful upload restarts the session clock, including the resend of an
                // old record.
                NetInterface.resetStartTime();
            }

            @Override
            public void requestFailAlway(String msg) {
                // A failure only logs; the stored record stays in place, so the next addUseLog or
                // addUserLogLocalStore call retries it.
                super.requestFailAlway(msg);
                Log.e("UseLog", "requestFailAlway add use log err : " + msg);
            }
        });
    }
}
