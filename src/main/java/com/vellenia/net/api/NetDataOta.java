package com.vellenia.net.api;

import android.util.Log;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * OTA相关接口
 */
public class NetDataOta extends NetData {

    /**
     * 获取最新的Ota版本信息
     * @param productSub 硬件类型
     * @param versionNo 版本号对比的
     * @param queryPublish 是否只拿发布，可不传
     * @param request      回调
     */
    public void lastVersion(String productSub, String versionNo, Boolean queryPublish,AbsRequestBack<JsonElement> request) {
        Log.v("DESC", "获取最新的Ota版本");
        // A null productId makes the overload use the current product.
        lastVersion(null,productSub,versionNo,queryPublish,request);
    }

    /**
     * 获取最新的Ota版本信息
     * url---GET /sjtyApi/app/ota/last
     * 请求参数
     * productId 产品Id,为空时使用当前产品Id
     * productSub 硬件类型
     * versionNo 版本号
     * queryPublish 是否只拿发布
     * @param productId 产品ID
     * @param request      回调
     */
    public void lastVersion(String productId, String productSub, String versionNo, Boolean queryPublish,AbsRequestBack<JsonElement> request) {
        Log.v("DESC", "获取最新的Ota版本");
        Map<String, String> formData = new HashMap<>();
        // Only null falls back to the current product; an empty string is sent as it is.
        formData.put("productId", productId==null? NetInterface.getProductId():productId);
        // productSub is always put, even when null.
        formData.put("productSub", productSub);
        if (versionNo != null){
            formData.put("versionNo", versionNo);
        }
        if (queryPublish!=null){
            // Sent as "true" or "false", and left out when null.
            formData.put("queryPublish",queryPublish.toString());
        }
        getDual(getFront() + "/sjtyApi/app/ota/last", formData, null,request);
    }

}
