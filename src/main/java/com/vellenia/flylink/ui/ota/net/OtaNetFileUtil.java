/*
 * Finds and fetches the OTA firmware file for a product sub-type in two network steps. First
 * getOtaFactoryList returns factory entries, and the first one whose productSub matches is picked.
 * goMain then checks that entry's BLE name or UUID and vendor, and asks lastVersion for the newest
 * file. That file is reused from the cache directory, downloaded through DownloadUtil, or reported
 * as still needing a download. Each path ends in one NetOtaCallBack outcome: onFailed, empty,
 * onNotUpgradeFile or back, and a download adds onProgress calls before back and onSuccess.
 */
package com.vellenia.flylink.ui.ota.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.vellenia.flylink.R;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.LocationData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.api.NetDataOta;
import com.vellenia.net.api.NetDataOtaFactory;
import com.vellenia.net.bean.OtaFactory;
import com.vellenia.net.bean.OtaFile;
import com.vellenia.net.bean.ReBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class OtaNetFileUtil {
    private static final String TAG = "OtaNetFileUtil";

    /**
     * The public entry always downloads and uses the product id from NetInterface.
     */
    public static void getOtas(String prodSub, Context context, NetOtaCallBack callBack) {
        getOtas(true, null, prodSub, context, callBack);
    }

    private static void getOtas(boolean down, String productId, String prodSub, Context context, NetOtaCallBack callBack) {
        Log.e(TAG,"getOtas: 开始查询数据"+" sub："+prodSub);
        NetDataOtaFactory netDataOtaFactory = new NetDataOtaFactory();
        // A null productId falls back to NetInterface.getProductId().
        netDataOtaFactory.getOtaFactoryList(productId == null ? NetInterface.getProductId() : productId, prodSub, 2, new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement element) {
                super.requestSuccessBack(element);
                List<OtaFactory> list = ReBean.getList(element, OtaFactory.class);
                // empty() has a default no-op body, so an implementer that does not override it
                // gets no signal for an empty list.
                if (list == null || list.isEmpty()) {
                    Log.e(TAG,"getOtas requestSuccessBack: 数据异常");
                    callBack.empty();
                    return;
                }
                OtaFactory selectBean = null;
                if (list != null && list.size() > 0) {
                    for (OtaFactory t : list) {
                        // The first entry whose sub-type equals prodSub wins; later duplicates are
                        // ignored.
                        if (t.getProductSub().equals(prodSub)) {
                            selectBean = t;
                            break;
                        }
                    }
                }
                if (selectBean == null) {
                    // No matching sub-type fails with a null factory.
                    callBack.onFailed(context.getResources().getString(R.string.app_upgrade_failed), null);
                    return;
                } else {
                    Log.e(TAG, "===requestSuccessBack:otaFactory: " + (selectBean != null ? selectBean.getProductSub() : "null"));
                    goMain(down, context, selectBean, callBack);
                }
            }

            @Override
            public void requestFailAlway(String errMsg) {
                super.requestFailAlway(errMsg);
                Log.e(TAG,"getOtas requestFailAlway:" + errMsg);
                callBack.onFailed(errMsg, null);
            }
        });
    }

    /**
     * Package-private; callers that already hold an OtaFactory can skip the list query.
     */
    static void goMain(boolean down, Context context, OtaFactory otaFactory, NetOtaCallBack callBack) {
        if (otaFactory == null) {
            callBack.onFailed(context.getResources().getString(R.string.app_upgrade_failed), null);
            return;
        }
        // 防止设备id出错
        try {
            // An invalid or null UUID string throws, and the catch clears it to null so that only
            // a well-formed UUID survives.
            UUID.fromString(otaFactory.getBleUuid());
        } catch (Exception e) {
            otaFactory.setBleUuid(null);
        }
        // At least one of name or UUID must be non-blank; name "" with UUID "abc" fails, because
        // the UUID was cleared above.
        if ((otaFactory.getBleName() == null || otaFactory.getBleName().trim().isEmpty()) && (otaFactory.getBleUuid() == null || otaFactory.getBleUuid().trim().isEmpty())) {
            Log.e(TAG, "===goMain: 数据异常");
            callBack.onFailed(context.getResources().getString(R.string.app_upgrade_failed), null);
        } else {
            // 暂时只支持 BK 和 JL 蓝牙升级
            if (!"bk".equals(otaFactory.getFactory().toLowerCase()) && !"jl".equals(otaFactory.getFactory().toLowerCase())) {
                Log.e(TAG, "===goMain: 暂时只支持BK和JL蓝牙升级 ");
                callBack.onFailed(context.getResources().getString(R.string.app_upgrade_failed), null);
                return;
            }
            NetDataOta dataOta = new NetDataOta();
            dataOta.lastVersion("" + otaFactory.getProductId(), otaFactory.getProductSub(), null,false, new AbsRequestBack<JsonElement>(false) {

                @Override
                public void requestSuccessBack(JsonElement element) {
                    super.requestSuccessBack(element);
                    OtaFile file = ReBean.getBean(element, OtaFile.class);
                    if (file == null) {
                        Log.e(TAG, "===goMain requestSuccessBack: 暂无升级文件");
                        callBack.onNotUpgradeFile();
                        return;
                    } else {
                        Log.e(TAG, "===requestSuccessBack:获取升级文件和信息成功:ProductSub: "+file.getProductSub()+" VersionName: "+file.getVersionName()+" VersionNo: " + file.getVersionNo());
                    }
                    // The version and file data are copied onto the factory, so every later
                    // callback receives them.
                    otaFactory.setVersionNo(file.getVersionNo());
                    otaFactory.setVersionName(file.getVersionName());
                    otaFactory.setVersionDesc(file.getVersionDesc());
                    otaFactory.setFileName(file.getFileName());
                    otaFactory.setFileUrl(file.getFileUrl());
                    // A file name that is null or resolves outside the cache directory gives null
                    // and fails below.
                    File file1 = fileInDir(context.getCacheDir(), file.getFileName());
                    if (file1 == null) {
                        Log.e(TAG, "===goMain requestSuccessBack: 文件名异常");
                        callBack.onFailed(context.getResources().getString(R.string.app_upgrade_failed), otaFactory);
                        return;
                    }
                    // A file of the same name already in the cache is reused without downloading,
                    // and onSuccess is not called on this path.
                    if (file1.exists()) {
                        if (callBack != null) {
                            callBack.back(false, otaFactory, file1.getAbsolutePath());
                        }
                        return;
                    }
                    if (down) {
                        String filePath = context.getCacheDir().getAbsolutePath();
                        String fileName = file.getFileName();
                        // The download URL is the file base URL followed by the server's relative
                        // file URL.
                        DownloadUtil.get().download(LocationData.getFILE_BASE_URL() + file.getFileUrl(), filePath, fileName, new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                if (callBack != null) {
                                    // back delivers the path before onSuccess; both run on the
                                    // download thread.
                                    callBack.back(false, otaFactory, file.getAbsolutePath());
                                    callBack.onSuccess();
                                }
                                Log.e(TAG, "===onDownloadSuccess: " + file.getAbsolutePath());
                            }

                            @Override
                            public void onDownloading(int progress) {
                                if (callBack != null) {
                                    callBack.onProgress(progress);
                                }
                                Log.e(TAG, "===onDownloading:progress: " + progress);
                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                e.printStackTrace();
                                if (callBack != null) {
                                    // The partial file is deleted so that the exists() check on a
                                    // later run cannot reuse a truncated download.
                                    File path = new File(filePath);
                                    if (path.exists()) {
                                        File fileP = fileInDir(path, fileName);
                                        if (fileP != null && fileP.exists()) {
                                            fileP.delete();
                                        }
                                    }
                                    callBack.onFailed(context.getResources().getString(R.string.app_upgrade_failed), otaFactory);
                                }
                                Log.e(TAG, "===goMain onDownloadFailed: 文件下载失败");
                            }
                        });
                    } else {
                        if (callBack != null) {
                            // With down false, the file is only reported as needed: needDownload
                            // is true and the path is null.
                            callBack.back(true, otaFactory, null);
                        }
                        Log.e(TAG, "===需要下载文件: " + otaFactory.getFileName());
                    }
                }

                @Override
                public void requestFailAlway(String errMsg) {
                    super.requestFailAlway(errMsg);
                    Log.e(TAG, "===goMain requestFailAlway: " + errMsg);
                    callBack.onFailed(errMsg, null);
                }
            });
        }
    }


    /**
     * Returns the canonical child file when name stays inside dir; it returns null for a null
     * name, an escaping name such as "../a.bin", or an I/O error while resolving.
     */
    private static File fileInDir(File dir, String name) {
        if (name == null) {
            return null;
        }
        try {
            String base = dir.getCanonicalPath();
            File child = new File(dir, name).getCanonicalFile();
            return child.getPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator) ? child : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * back's needDownload is true only when downloading was skipped; factory may be null in
     * onFailed.
     */
    public interface NetOtaCallBack {

        void onFailed(String msg, OtaFactory factory);

        default void empty() {
        }

        void onNotUpgradeFile();

        void onSuccess();

        void back(boolean needDownload, OtaFactory factory, String filePath);

        void onProgress(int progress);
    }
}
