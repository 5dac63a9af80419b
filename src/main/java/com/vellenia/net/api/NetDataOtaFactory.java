package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;

import java.util.HashMap;
import java.util.Map;

/**
 * OTA工厂在线升级
 */
public class NetDataOtaFactory extends NetData {

    /**
     * OTA工厂升级包列表
     * url---GET /sjtyApi/app/otaFactory/getOtaFactoryList
     * 请求参数
     * productId 产品Id
     * productSub 硬件类型 可不传
     * limit 数量 可不传
     * @param request 回调
     */
    public void getOtaFactoryList(String productId, String productSub, Integer limit,AbsRequestBack<JsonElement> request) {
        Map<String, String> formData = new HashMap<>();
        // Used exactly as given, with no fallback to the current product as NetDataOta has.
        formData.put("productId", productId);
        if (productSub != null){
            formData.put("productSub", productSub);
        }
        if (limit != null){
            // For example, 10 is sent as "10". The field is left out when limit is null.
            formData.put("limit", limit+"");
        }
        getDual(getFront() + "/sjtyApi/app/otaFactory/getOtaFactoryList", formData, null,request);
    }

    /**
     * 更新下载次数
     * url---POST /sjtyApi/app/otaFactory/addFinish
     * 请求参数
     *   id    OTA的ID
     *   times 下载的次数
     * @param id 需要更新的ID
     */
    public void addFinish(String id, int times,AbsRequestBack<JsonElement> request) {
        Map<String, String> formData = new HashMap<>();
        formData.put("id", id);
        // times is a primitive, so it is always sent, e.g. 3 as "3".
        formData.put("times", times+"");
        postDual(getFront() + "/sjtyApi/app/otaFactory/addFinish", formData, null,request);
    }

}
