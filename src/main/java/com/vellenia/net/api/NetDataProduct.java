/*
 * Asks the server whether the current product is in maintenance by posting its id through the
 * inherited postDual.
 */
package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取产品信息的接口
 */
public class NetDataProduct extends NetData {

    /**
     * 获取网络状态判断是否在维护状态
     * POST /sjtyApi/app/product/checkState
     * param id    产品ID
     * @param requestBack 回调
     */
    public void checkState(AbsRequestBack<JsonElement> requestBack) {
        Map<String, String> formData = new HashMap<>();
        formData.put("id",NetInterface.getProductId());
        // The address is absolute, so getFront() is not applied, and the product id is sent under
        // the key id.
        postDual("https://app.vendor.example//sjtyApi/app/product/checkState", formData, null, requestBack);
    }
}
