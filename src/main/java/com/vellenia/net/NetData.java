/*
 * Sends the app's HTTP requests and turns each answer into one AbsRequestBack callback. Each of
 * the four send methods first builds its headers with withSession on the calling thread, then runs
 * the blocking OkhttpUtil call on ThreadPool with a DualCallBack. CallBackUtil moves the answer to
 * the main thread, where DualCallBack reads the envelope's own status and either passes the data
 * on or hands the status to reqFail. Only the envelope's status is read, not the HTTP status code
 * of the reply.
 */
package com.vellenia.net;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellenia.net.bean.ReBean;
import com.vellenia.net.okHttp.CallBackUtil;
import com.vellenia.net.okHttp.OkhttpUtil;
import com.vellenia.net.thread.ThreadPool;
import com.vellenia.net.util.SessionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the NetData* calls. Requests run on ThreadPool; the server answers with the envelope
 * {"status":..,"message":..,"data":..}: status 200 or 201 hands data to requestSuccessBack (JSON
 * null as null), any other status goes through reqFail, no answer to requestErrorBack. The saved
 * session cookie and token go with every request.
 */
public class NetData extends LocationData {

    protected void postDual(String url, Map<String, String> formData, Map<String, String> headers, AbsRequestBack<JsonElement> back) {
        // Headers are taken now, on the caller's thread, so a session saved after this call does
        // not join this request.
        final Map<String, String> headerMap = withSession(headers);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtil.okHttpPost(url, formData, headerMap, new DualCallBack(back));
            }
        });
    }

    protected void getDual(String url, Map<String, String> formData, Map<String, String> headers, AbsRequestBack<JsonElement> back) {
        final Map<String, String> headerMap = withSession(headers);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtil.okHttpGet(url, formData, headerMap, new DualCallBack(back));
            }
        });
    }

    /**
     * body is sent as JSON written by ReBean.getDateGson() (null fields left out).
     */
    protected void postJsonDual(String url, Object body, Map<String, String> headers, AbsRequestBack<JsonElement> back) {
        final Map<String, String> headerMap = withSession(headers);
        // Serialised before the hand-off, so later changes to body do not reach the request.
        final String json = ReBean.getDateGson().toJson(body);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtil.okHttpPostJson(url, json, headerMap, new DualCallBack(back));
            }
        });
    }

    /**
     * Any request: a json body, or a multipart body when there are files (file under fileKey,
     * fileList each under fileKey, fileMap under its keys, all of type fileType, params as form
     * parts), else the params as a form (POST) or as the query (GET).
     */
    protected void request(String method, String url, String json, File file, String fileKey, List<File> fileList,
                           Map<String, File> fileMap, String fileType, Map<String, String> params,
                           Map<String, String> headers, AbsRequestBack<JsonElement> back) {
        final Map<String, String> headerMap = withSession(headers);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DualCallBack callBack = new DualCallBack(back);
                // A json body wins: files and params are then not sent at all.
                if (json != null) {
                    OkhttpUtil.okHttpRequest(method, url, RequestBody.create(json, MediaType.get("application/json; charset=utf-8")), headerMap, callBack);
                    return;
                }
                // Empty lists and maps count as no files, so such a call falls back to a plain
                // form or query.
                if (file == null && (fileList == null || fileList.isEmpty()) && (fileMap == null || fileMap.isEmpty())) {
                    if (OkhttpUtil.METHOD_GET.equals(method)) {
                        OkhttpUtil.okHttpGet(url, params, headerMap, callBack);
                    } else {
                        OkhttpUtil.okHttpPost(url, params, headerMap, callBack);
                    }
                    return;
                }
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // A null fileType gives parts with no content type, and the one type applies to
                // every file.
                MediaType type = fileType == null ? null : MediaType.parse(fileType);
                if (file != null) multipart.addFormDataPart(fileKey, file.getName(), RequestBody.create(file, type));
                if (fileList != null) {
                    // Each file of the list becomes its own part under the same fileKey, so the
                    // server sees a repeated field.
                    for (File f : fileList) multipart.addFormDataPart(fileKey, f.getName(), RequestBody.create(f, type));
                }
                if (fileMap != null) {
                    for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue().getName(), RequestBody.create(entry.getValue(), type));
                    }
                }
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Null values are skipped, as OkhttpUtil does for forms and queries.
                        if (entry.getValue() != null) multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                OkhttpUtil.okHttpRequest(method, url, multipart.build(), headerMap, callBack);
            }
        });
    }

    /**
     * A failure status to its callback: 401 (no valid session) to requestReLoginBack, the others
     * to requestBussFailBack with their text.
     */
    protected void reqFail(int status, AbsRequestBack back) {
        // String resource id of the message; the cases that return early never set it.
        int msg;
        switch (status) {
            // 401 returns before a message is chosen, because requestReLoginBack picks its own
            // text and may open the login screen.
            case 401:
                back.requestReLoginBack();
                return;
            case 204:
                msg = R.string.net_failed_204;
                break;
            case 400:
                msg = R.string.net_failed_400;
                break;
            case 403:
                msg = R.string.net_failed_403;
                break;
            case 404:
                msg = R.string.net_failed_404;
                break;
            case 500:
                msg = R.string.net_failed_500;
                break;
            default:
                // An unlisted status puts its number into the text; for example, 418 becomes
                // net_failed_other formatted with 418.
                back.requestBussFailBack(NetInterface.getContext().getString(R.string.net_failed_other, status));
                return;
        }
        back.requestBussFailBack(NetInterface.getContext().getString(msg));
    }

    private static Map<String, String> withSession(Map<String, String> headers) {
        // Saved cookie and token go in first and caller headers after, so a caller header of the
        // same name, such as its own Cookie, replaces the saved one.
        Map<String, String> headerMap = new HashMap<>();
        if (SessionUtil.hasCookie()) headerMap.put("Cookie", SessionUtil.getCookie());
        if (SessionUtil.hasToken()) headerMap.put(SessionUtil.TOKEN_HEADER_KEY, SessionUtil.getToken());
        if (headers != null) headerMap.putAll(headers);
        return headerMap;
    }

    private class DualCallBack extends CallBackUtil.CallBackDefault {
        private final AbsRequestBack<JsonElement> back;

        DualCallBack(AbsRequestBack<JsonElement> back) {
            this.back = back;
        }

        @Override
        public void onFailure(Call call, Exception e) {
            Log.e("sjty net", "request failed", e);
            // Every network error gets the same generic text; the exception itself only reaches
            // the log.
            back.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
        }

        @Override
        public void onResponse(Response response) {
            JsonObject envelope;
            int status;
            try {
                // Runs on the main thread with the body already in memory. A body that is not a
                // JSON object, or has no status, throws here and is reported as a network failure
                // with a null call.
                envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
                status = envelope.get("status").getAsInt();
            } catch (Exception e) {
                onFailure(null, e);
                return;
            }
            if (status == 200 || status == 201) {
                JsonElement data = envelope.get("data");
                // Example: {"status":201,"data":null} and an envelope with no data key both give
                // requestSuccessBack(null).
                back.requestSuccessBack(data == null || data.isJsonNull() ? null : data);
            } else {
                reqFail(status, back);
            }
        }
    }
}
