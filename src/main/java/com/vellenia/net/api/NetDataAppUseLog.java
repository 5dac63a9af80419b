/*
 * Posts app usage logs to the server as JSON.
 */
package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.bean.AppUsedLog;

/**
 * app使用日志
 */
public class NetDataAppUseLog extends NetData {

    /**
     * 新增使用日志 POST /sjtyApi/app/appUsedLog/add (JSON)
     * @param appUsedLog 使用日志
     * @param requestBack 回调
     */
    public void add(AppUsedLog appUsedLog, AbsRequestBack<JsonElement> requestBack) {
        // Overwrites any productId already set on the log with NetInterface's, changing the
        // caller's object itself.
        appUsedLog.setProductId(NetInterface.getProductId());
        postJsonDual(getFront() + "sjtyApi/app/appUsedLog/add", appUsedLog, null, requestBack);
    }
}
