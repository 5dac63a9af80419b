/*
 * Uploads files for the app in two ways: add sends one file straight to the backend as a multipart
 * POST, while uploadAliOSS puts a local file into Alibaba Cloud OSS using temporary STS
 * credentials fetched from the backend. The credentials are cached in a static field shared by
 * every instance. The public uploadAliOSS reuses that token until isExpire(60) reports true, and
 * otherwise calls getAliToken first and continues from its success callback. The private upload
 * runs on ThreadPool and posts its outcome back through NetInterface.handler.
 */
package com.vellenia.net.api;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.R;
import com.vellenia.net.bean.AliyunToken;
import com.vellenia.net.bean.ReBean;
import com.vellenia.net.thread.ThreadPool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理文件相关的网络请求
 */
public class NetDateFile extends NetData {
    /**
     * 新增文件
     */
    public void add(File file, AbsRequestBack<JsonElement> back){
        // Sends the file under the form field "file" together with the current productId to the
        // unlogin addWithFile path, and request delivers the result to back.
        Map<String,File> fileMap = new HashMap<>();
        fileMap.put("file",file);
        Map<String,String> params = new HashMap<>();
        params.put("productId",NetInterface.getProductId());
        // The content type passed here is fixed as image/jpeg for whatever file is given.
        request("POST",getFront()+"sjtyApi/app/fileRef/unlogin/addWithFile",
                null,
                null,
                null,
                null,
                fileMap,
                "image/jpeg; charset=utf-8",
                params,
                null,
                back);
    }

    /**
     * Token shared across all NetDateFile instances: null until the first successful fetch, and
     * replaced on each refresh.
     */
    private static AliyunToken aliyunToken;
    /**
     * Shorthand that fetches tokens from the default path by passing a null endUrl.
     */
    public void uploadAliOSS(Application application, String path, String endPath, final AbsRequestBack<String> requestBack){
        uploadAliOSS(application, null, path, endPath, requestBack);
    }
    /**
     * Uploads path to OSS under the folder endPath, first refreshing the cached token when none
     * exists or isExpire(60) reports it stale. A non-null endUrl replaces the default token path.
     * On success requestBack receives the public object URL.
     */
    public void uploadAliOSS(Application application, String endUrl, String path, String endPath, final AbsRequestBack<String> requestBack){
        if(aliyunToken==null||aliyunToken.isExpire(60)){
            getAliToken(endUrl,new AbsRequestBack<JsonElement>() {
                @Override
                public void requestSuccessBack(JsonElement jsonElement) {
                    super.requestSuccessBack(jsonElement);
                    // The parsed token replaces the cache and gets setCreateTimeSec before use, so
                    // later expiry checks see this token.
                    aliyunToken = ReBean.getBean(jsonElement,AliyunToken.class);
                    aliyunToken.setCreateTimeSec();
                    uploadAliOSS(application, path, endPath, aliyunToken, requestBack);
                }

                // Each kind of token-fetch failure is forwarded to the same-named callback of
                // requestBack; with a null requestBack it is dropped.
                @Override
                public void requestFailAlway(String str) {
                    if(requestBack!=null) requestBack.requestFailAlway(str);
                }

                @Override
                public void requestErrorBack(String str) {
                    if(requestBack!=null) requestBack.requestErrorBack(str);
                }

                @Override
                public void requestBussFailBack(String str) {
                    if(requestBack!=null) requestBack.requestBussFailBack(str);
                }

                @Override
                public void requestReLoginBack() {
                    if(requestBack!=null) requestBack.requestReLoginBack();
                }
            });
        }else{
            uploadAliOSS(application, path, endPath, aliyunToken, requestBack);
        }
    }

    private void getAliToken(final AbsRequestBack<JsonElement> back){
        getAliToken(null, back);
    }

    /**
     * Posts to getFront() plus endUrl, or plus the default getAliToken path when endUrl is null,
     * and hands the response to back.
     */
    public void getAliToken(String endUrl, final AbsRequestBack<JsonElement> back){
        postDual(getFront()+(endUrl==null?"sjtyApi/app/fileRef/getAliToken":endUrl),
                null,
                null,
                back);
    }

    /**
     * Runs the upload off the calling thread. The aliyunToken parameter shadows the static field,
     * so a refresh during this upload does not change the credentials it uses. Each branch checks
     * requestBack for null, so a caller may omit it.
     */
    private void uploadAliOSS(Application application, String path, String endPath, AliyunToken aliyunToken, final AbsRequestBack<String> requestBack){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliyunToken.getAccessKeyId(),
                            aliyunToken.getAccessKeySecret(),
                            aliyunToken.getSecurityToken());
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
                    conf.setSocketTimeout(15 * 1000); // socket超时，15秒
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次


                    OSS oss = new OSSClient(application, "https://"+aliyunToken.getRegion()+".aliyuncs.com", credentialProvider, conf);

                    // The object key is endPath, a slash and the file's own name; path
                    // "/data/x/pic.jpg" with endPath "avatar" gives the key "avatar/pic.jpg".
                    final PutObjectRequest put = new PutObjectRequest(aliyunToken.getBucket(), endPath+"/"+new File(path).getName(), path);
                    Log.e("NetDataMaterial"," put.getObjectKey(): "+ put.getObjectKey());
                    try{
                        // putObject blocks until the upload finishes or fails, which is why this
                        // method runs on ThreadPool.
                        PutObjectResult putResult = oss.putObject(put);
                        Log.e("NetDataMaterial"," PutObjectResult: "+ ReBean.getDateGson().toJson(putResult));
                        if(requestBack!=null){
                            NetInterface.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestBack.requestSuccessBack("https://"+aliyunToken.getBucket()+"."+aliyunToken.getRegion()+
                                            ".aliyuncs.com/"+put.getObjectKey());
                                }
                            });
                        }
                    } catch (ClientException e) {
                        // Client-side failures, such as network errors, map to the generic
                        // net_on_failure message.
                        e.printStackTrace();
                        if(requestBack!=null){
                            NetInterface.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestBack.requestErrorBack(application.getResources().getString(R.string.net_on_failure));
                                }
                            });
                        }
                    } catch (ServiceException e) {
                        // 服务异常。
                        Log.e("OSS", e.getRequestId());
                        Log.e("OSS", e.getErrorCode());
                        Log.e("OSS", e.getHostId());
                        Log.e("OSS", e.getRawMessage());
                        // Service errors are logged with their request id, code, host and raw
                        // message, and reported with net_failed_204 rather than net_on_failure.
                        if(requestBack!=null){
                            NetInterface.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestBack.requestErrorBack(application.getResources().getString(R.string.net_failed_204));
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    // Any other exception reports net_on_failure.
                    e.printStackTrace();
                    if(requestBack!=null){
                        NetInterface.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestBack.requestErrorBack(application.getResources().getString(R.string.net_on_failure));
                            }
                        });
                    }
                }
            }
        });
    }
}
