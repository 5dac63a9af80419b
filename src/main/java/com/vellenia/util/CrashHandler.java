/*
 * getInstance hands out the single instance, and init must run before a crash can reach it,
 * because init installs the handler and sets the context and ToServer that uncaughtException uses.
 * On a crash, the text built by crashInfo is stored first and sent second, and then the previous
 * default handler takes over.
 */
package com.vellenia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught exceptions: the crash text is kept under "crash" (SPUtil) and handed to
 * ToServer, then the system's handler ends the app. A crash still kept at the next init (its
 * upload did not finish) is handed to ToServer again; ToServer removes "crash" once it is sent.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String KEY_CRASH = "crash";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private ToServer toServer;

    public interface ToServer {
        void sendToServer(String crashInfo);
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, ToServer toServer) {
        this.context = context;
        this.toServer = toServer;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this handler as its own predecessor, and
        // the last step of uncaughtException would call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        String kept = SPUtil.getString(KEY_CRASH);
        if (kept != null) {
            toServer.sendToServer(kept);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The try covers only building, saving and sending, so a failure there is only logged and
        // the previous handler still receives the original exception.
        try {
            String crashInfo = crashInfo(thread, ex);
            // The text is stored before it is sent, so a send that dies with the process is
            // retried by the next init.
            SPUtil.putString(KEY_CRASH, crashInfo);
            toServer.sendToServer(crashInfo);
        } catch (Throwable e) {
            Log.e("CrashHandler", "saving the crash failed", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private String crashInfo(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // If the package info can't be read, the versionName line is left out and the report
        // starts at brand=.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
        } catch (Exception ignored) {
        }
        sb.append("brand=").append(Build.BRAND).append('\n')
                .append("model=").append(Build.MODEL).append('\n')
                .append("sdk=").append(Build.VERSION.SDK_INT).append('\n')
                .append("thread=").append(thread.getName()).append('\n');
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        sb.append(stack);
        return sb.toString();
    }
}
