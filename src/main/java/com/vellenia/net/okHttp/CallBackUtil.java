package com.vellenia.net.okHttp;

import com.vellenia.net.NetInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Result of an OkhttpUtil request. The response is read on the request's thread by
 * onParseResponse; onResponse and onFailure then run on the main thread (NetInterface.handler).
 */
public abstract class CallBackUtil<T> {

    void onSuccess(final Call call, Response response) {
        final T result;
        try {
            result = onParseResponse(call, response);
        } catch (IOException e) {
            onError(call, e);
            return;
        }
        NetInterface.handler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    void onError(final Call call, final Exception e) {
        NetInterface.handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    public abstract T onParseResponse(Call call, Response response) throws IOException;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Hands on the whole Response, its body already read into memory, so the main thread can read
     * it without network access.
     */
    public static abstract class CallBackDefault extends CallBackUtil<Response> {
        @Override
        public Response onParseResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            return response.newBuilder().body(ResponseBody.create(body.bytes(), body.contentType())).build();
        }
    }
}
