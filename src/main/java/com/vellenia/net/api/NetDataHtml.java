/*
 * Fetches the manual, about, privacy, protocol and Q&A pages for the current product through the
 * inherited getDual, and builds the tips page address directly. Each request map carries productId
 * from NetInterface and lang. When lang is null it falls back to the device language.
 * getProcedures and getQA can also add prama1.
 */
package com.vellenia.net.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 获取操作手册相关接口
 */
public class NetDataHtml extends NetData {

    /**
     * 操作手册
     * @param lang 语言，为空时使用系统语言
     * @param requestBack 回调
     */
    public void getProcedures(String lang,AbsRequestBack<JsonElement> requestBack) {
        // Passes null for prama1, so no prama1 field is sent.
        getProcedures(null,lang,requestBack);
    }

    /**
     * 操作手册
     * url---GET /sjtyApi/app/html/getProcedures
     * 请求参数
     *  productId 产品Id
     *  lang 语言
     *  prama1 可不传
     * @param requestBack 回调
     */
    public void getProcedures(String prama1,String lang,AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "操作手册");
        Map<String, String> formData = new HashMap<>();
        formData.put("productId", NetInterface.getProductId());
        // Only null falls back to Locale.getDefault().getLanguage(), which gives "de" on a German
        // device. An empty string is not null, so it is sent as an empty lang.
        if (lang != null){
            formData.put("lang",lang);
        }else {
            formData.put("lang",Locale.getDefault().getLanguage());
        }
        // TextUtils.isEmpty treats null and "" alike, so prama1 is added only when it has at least
        // one character.
        if (!TextUtils.isEmpty(prama1)){
            formData.put("prama1",prama1);
        }
        getDual(getFront() + "/sjtyApi/app/html/getProcedures", formData, null, requestBack);
    }

    /**
     * 关于我们
     * url---GET /sjtyApi/app/html/getAboutUs
     * 请求参数
     *  productId 产品Id
     *  lang 语言
     * @param requestBack 回调
     */
    public void getAboutUs(String lang,AbsRequestBack<JsonElement> requestBack){
        Log.v("DESC", "关于我们");
        Map<String, String> formData = new HashMap<>();
        formData.put("productId", NetInterface.getProductId());
        if (lang != null){
            formData.put("lang",lang);
        }else {
            formData.put("lang",Locale.getDefault().getLanguage());
        }
        // Same lang rule as getProcedures, but this request has no prama1 field.
        getDual(getFront() + "/sjtyApi/app/html/getAboutUs", formData, null, requestBack);
    }

    /**
     * 隐私条款
     * url---GET /sjtyApi/app/html/getPrivacyPolicy
     * 请求参数
     *  productId 产品Id
     *  lang 语言
     * @param requestBack 回调
     */
    public void getPrivacyPolicy(String lang,AbsRequestBack<JsonElement> requestBack){
        Log.v("DESC", "隐私政策");
        Map<String, String> formData = new HashMap<>();
        formData.put("productId", NetInterface.getProductId());
        if (lang != null){
            formData.put("lang",lang);
        }else {
            formData.put("lang",Locale.getDefault().getLanguage());
        }
        getDual(getFront() + "/sjtyApi/app/html/getPrivacyPolicy", formData, null, requestBack);
    }

    /**
     * 用户协议
     * url---GET /sjtyApi/app/html/getProtocol
     * 请求参数
     *  productId 产品Id
     *  lang 语言
     * @param requestBack 回调
     */
    public void getProtocol(String lang,AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "用户协议");
        Map<String, String> formData = new HashMap<>();
        formData.put("productId", NetInterface.getProductId());
        if (lang != null){
            formData.put("lang",lang);
        }else {
            formData.put("lang",Locale.getDefault().getLanguage());
        }
        getDual(getFront() + "/sjtyApi/app/html/getProtocol", formData, null, requestBack);
    }

    /**
     * 温馨提示
     * @return 网页地址
     */
    public static String getWebTips(){
        // No request is made here; the address is built by hand as a query string. It uses the
        // parameter name langu rather than lang, and appends the current milliseconds as _ so each
        // call returns a different string. For example, on an English device the string ends with
        // langu=en&_= followed by the time in milliseconds.
        return getTIPS_WEB_VIEW_URL()+"?productId="+ NetInterface.getProductId()+"&langu="+Locale.getDefault().getLanguage()+"&_="+System.currentTimeMillis();
    }

    /**
     * 常见问题
     * url---GET /sjtyApi/app/html/getQa
     * 请求参数
     *  productId 产品Id
     *  lang 语言
     *  prama1    可不传
     * @param requestBack 回调
     */
    public  void getQA(String prama1,String lang,AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "常见问题");
        Map<String, String> formData = new HashMap<>();
        formData.put("productId", NetInterface.getProductId());
        if (lang != null){
            formData.put("lang",lang);
        }else {
            formData.put("lang",Locale.getDefault().getLanguage());
        }
        // As in getProcedures, prama1 is left out when it is null or empty.
        if (!TextUtils.isEmpty(prama1)){
            formData.put("prama1",prama1);
        }
        getDual(getFront() + "/sjtyApi/app/html/getQa", formData, null, requestBack);
    }
}
