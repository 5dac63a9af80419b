/*
 * Reports a crash text to the server. Both overloads wrap the content and the current product id
 * from NetInterface in an AppCrash bean, and post it as JSON through the inherited postJsonDual.
 */
package com.vellenia.net.api;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.bean.AppCrash;

/**
 * 全局异常
 */
public class NetDataAppCrash extends NetData {

    /**
     * 全局异常保存 /sjtyApi/app/crash/add
     * @param content 异常内容
     * @param requestBack 回调
     */
    public void add(String content,AbsRequestBack<JsonElement> requestBack){
        add(getFront() + "/sjtyApi/app/crash/add",content,requestBack);
    }

    /**
     * 全局异常保存
     * @param url 请求地址，不是完整地址时拼接在服务器地址后
     * @param content 异常内容
     * @param requestBack 回调
     */
    public void add(String url,String content,AbsRequestBack<JsonElement> requestBack){
        AppCrash appCrash = new AppCrash();
        appCrash.setProductId(NetInterface.getProductId());
        appCrash.setContent(content);
        if (!url.startsWith("http://")&&!url.startsWith("https://")){
            url = getFront()+url;
        }
        postJsonDual(url,appCrash,null,requestBack);
    }
}
