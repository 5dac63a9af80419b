/*
 * Downloads a URL into a named file through one shared OkHttpClient. download enqueues an
 * asynchronous GET, and the OkHttp callback then streams the body to disk. It reports integer
 * percentages to the OnDownloadListener and ends with either onDownloadSuccess or
 * onDownloadFailed. These listener calls run on OkHttp's worker thread, not the caller's.
 */
package com.vellenia.flylink.ui.ota.net;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Created on the first call and reused, so every download shares one client.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url             下载连接
     * @param destFileDir     下载的文件储存目录
     * @param destFileName    下载文件名称
     * @param onDownloadListener 下载监听
     */
    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener onDownloadListener) {
        // 创建一个Request
        final Request request = new Request.Builder().url(url).build();
        // 加入队列 异步操作
        okHttpClient.newCall(request).enqueue(new Callback() {
            // 请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                // Called for network-level failures, when no response arrived.
                onDownloadListener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response)  {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件目录
                File dir = new File(destFileDir);
                // The result of mkdirs is not checked; if the directory cannot be made, opening
                // the output stream throws and the listener gets onDownloadFailed.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, destFileName);
                try {
                    // Rejects names that resolve outside the directory, such as "../x.bin".
                    if (!isInsideDir(dir, file)) {
                        throw new IOException("Invalid file name: " + destFileName);
                    }
                    is = response.body().byteStream();
                    // An error status fails before the output file is opened, so no file is
                    // created for it.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    long total = response.body().contentLength();
                    Log.e("onResponse", "===onResponse: " + total);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Without a content length (-1) the progress is unknown and not reported.
                        if (total > 0) {
                            // Float percentage truncated to an int: 512000 bytes of 1024000 gives
                            // 50.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            onDownloadListener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    onDownloadListener.onDownloadSuccess(file);
                } catch (Exception e) {
                    Log.e("TAG", "===onResponse: " + e);
                    // A partly written file stays on disk; the listener must remove it if needed.
                    onDownloadListener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths so that "..", "." and links are resolved first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // A separator is appended so that base "/data/cache" does not match a target
        // "/data/cache2/f.bin".
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
