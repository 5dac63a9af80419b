package com.vellenia.net.api;

import android.util.Log;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备相关接口
 */
public class NetDataDevice extends NetData {

    /**
     * 第一次使用设备
     * url---POST /sjtyApi/app/distributorMac/fisrtUsed
     * 请求参数
     * mac 设备mac地址
     *
     * @param mac     设备mac地址
     * @param request 回调
     */
    public void fisrtUsed(String mac, AbsRequestBack<JsonElement> request) {
        Log.v("DESC", "第一次使用设备");
        Map<String, String> formData = new HashMap<>();
        // Only the mac is sent, with no product id.
        formData.put("mac", mac);
        // The path spelling "fisrtUsed" must stay as the server expects it.
        postDual(getFront() + "/sjtyApi/app/distributorMac/fisrtUsed", formData, null, request);
    }

    /**
     * 获取第一次使用设备
     * url---GET /sjtyApi/app/distributorMac/getFisrtUsed
     * 请求参数
     * mac 设备mac地址
     *
     * @param mac     设备mac地址
     * @param request 回调
     */
    public void getFisrtUsed(String mac, AbsRequestBack<JsonElement> request) {
        Log.v("DESC", "获取第一次使用设备");
        Map<String, String> formData = new HashMap<>();
        formData.put("mac", mac);
        // The same mac parameter is sent as a GET query to read back the first-use record.
        getDual(getFront() + "/sjtyApi/app/distributorMac/getFisrtUsed", formData, null, request);
    }

}
