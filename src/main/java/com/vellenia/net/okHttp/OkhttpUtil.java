/*
 * Builds OkHttp requests and runs them synchronously on the calling thread through one shared
 * client, handing the outcome to a CallBackUtil. okHttpGet puts the params in the query,
 * okHttpPost puts them in a form body, and okHttpPostJson sends a JSON string. All three end in
 * okHttpRequest, which sets the headers, executes the call and reports the result.
 */
package com.vellenia.net.okHttp;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls: callers run them on ThreadPool. Null parameter values are left out.
 */
public class OkhttpUtil {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One client serves all calls, so connections are pooled. Connecting may take 15 seconds, and
     * each read or write 30.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void okHttpGet(String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // If the url does not parse, it is sent as given without the params, and Request.Builder
        // then rejects it, which ends in onError.
        if (httpUrl != null && paramsMap != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = urlBuilder.build().toString();
        }
        okHttpRequest(METHOD_GET, url, null, headerMap, callBack);
    }

    public static void okHttpPost(String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        okHttpRequest(METHOD_POST, url, form.build(), headerMap, callBack);
    }

    public static void okHttpPostJson(String url, String jsonStr, Map<String, String> headerMap, CallBackUtil callBack) {
        okHttpRequest(METHOD_POST, url, RequestBody.create(jsonStr, JSON), headerMap, callBack);
    }

    /**
     * Sends the request and hands the outcome to callBack (which moves it to the main thread).
     */
    public static void okHttpRequest(String method, String url, RequestBody body, Map<String, String> headerMap, CallBackUtil callBack) {
        // Stays null when building the request fails, for example on a bad url, so onError can
        // receive a null call.
        Call call = null;
        try {
            Request.Builder builder = new Request.Builder().url(url).method(method, body);
            if (headerMap != null) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    if (entry.getValue() != null) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            call = client.newCall(builder.build());
            // Any HTTP status, 4xx and 5xx included, arrives here as a response. onSuccess reads
            // the body before try-with-resources closes it.
            try (Response response = call.execute()) {
                callBack.onSuccess(call, response);
            }
        } catch (Exception e) {
            // Also catches runtime errors thrown inside onSuccess, so those end in onFailure as
            // well.
            callBack.onError(call, e);
        }
    }
}
