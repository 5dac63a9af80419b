package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统信息接口
 */
public class NetDataSysInfo extends NetData {

    /**
     * 根据经纬度获取区域
     * url---GET /sjtyApi/app/sysInfo/getDistrictByLatLng
     * 请求参数
     *  lat 纬度
     *  lng 经度
     * @param requestBack 回调, data is a District
     */
    public void getDistrictByLatLng(double lat, double lng, AbsRequestBack<JsonElement> requestBack) {
        Map<String, String> formData = new HashMap<>();
        formData.put("lat", lat + "");
        formData.put("lng", lng + "");
        getDual(getFront() + "sjtyApi/app/sysInfo/getDistrictByLatLng", formData, null, requestBack);
    }
}
