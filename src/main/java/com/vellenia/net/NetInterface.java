/*
 * Holds process-wide state for a networking library, set once from an Application: context,
 * product id, login activity class, relogin callback, WeChat credentials and the usage-log start
 * time. init stores these, routes crash reports to an upload call, can schedule a product-state
 * check that ends the process, and registers lifecycle callbacks. Those callbacks keep a count of
 * live activities, which triggers a usage-log submission when it reaches zero, and a list of
 * non-login activities that finishAll closes. Getters return the stored values and throw only for
 * unset WeChat credentials.
 */
package com.vellenia.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.vellenia.net.api.NetDataAppCrash;
import com.vellenia.net.api.NetDataProduct;
import com.vellenia.net.bean.ReBean;
import com.vellenia.net.util.UseLogUtil;
import com.vellenia.util.CrashHandler;
import com.vellenia.util.PrivacyPolicyUserAgreementUtil;
import com.vellenia.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetInterface {
    /**
     *  context
     */
    private static Application mContext;

    /**
     * 产品ID
     */
    private static String mProductId;

    /**
     * 登陆界面的Activity
     */
    private static Class<? extends Activity> mLoginActityClazz;

    /**
     * 重新登陆的接口
     */
    private static IRelogin mRelogin;

    /**
     *  微信id
     */
    private static String WX_APP_ID;

    /**
     *  微信密钥
     */
    private static String WX_APP_SECRET;

    /**
     *  开始时间
     */
    private static long startTime ;

    /**
     * 是否校验产品
     */
    public static boolean checkProduct = true;

    /**
     *  跳转进入的Activity
     */
    private static List<Activity> activityList= Collections.synchronizedList(new ArrayList<Activity>());

    /**
     * 在Application 初始化
     * context
     * 产品ID
     * 登陆界面的Activity
     * 重新登陆的接口
     */
    public static void init(Application context,String productId,Class<? extends Activity> loginClazz, IRelogin relogin) {
        Log.v("DESC","Net 库的初始化内容");
        // A null context fails fast, before any shared state is touched.
        if (context == null) {
            throw new RuntimeException("NetInterface init context can not be null");
        }
        // Initialised before anything below that writes preferences, such as removing the stored
        // crash record after an upload.
        SPUtil.init(context);

        // Created only on the first init; a later init keeps the existing handler. A failure is
        // printed and leaves handler null.
        if (handler == null) {
            try {
                handler = new Handler(context.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mContext = context;
        mProductId = productId;
        mLoginActityClazz = loginClazz;
        mRelogin = relogin;

        // Each init restarts the usage-log clock that getStartTime reports.
        resetStartTime();

        if (PrivacyPolicyUserAgreementUtil.isAgreeed()) {
            UseLogUtil.addUserLogLocalStore();
        }
        // Crash reports are uploaded through NetDataAppCrash, and the stored crash entry is
        // removed only on a successful response, so a failed upload leaves it in place.
        CrashHandler.getInstance().init(context.getApplicationContext(), new CrashHandler.ToServer() {
            @Override
            public void sendToServer(String crashInfo) {
                new NetDataAppCrash().add(crashInfo, new AbsRequestBack<JsonElement>() {
                    @Override
                    public void requestSuccessBack(JsonElement obj) {
                        // 上传成功后清除本地崩溃记录
                        SPUtil.remove("crash");
                    }
                });
            }
        });

        // checkProduct is public and read only here, so it must be set to false before init to
        // skip the check.
        if (checkProduct){
            checkProductState();
        }
        // Must come after mContext is assigned, because registration goes through it.
        initActivityLifecycleCallbacks();
    }

    public interface IRelogin {
        void relgoinBefor();
    }


    private static void checkProductState() {
        // A one-off Handler on the main looper delays the check by 3000 ms; the request is sent
        // from handleMessage on the main thread.
        new Handler(mContext.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                new NetDataProduct().checkState(new AbsRequestBack<JsonElement>(false) {
                    @Override
                    public void requestSuccessBack(JsonElement obj) {
                        super.requestSuccessBack(obj);
                        boolean productState= ReBean.getBoolean(obj);
                        // A false state from the server shuts the app down; a true one changes
                        // nothing.
                        if (!productState){
                            productForbidden();
                        }
                    }
                });
            }
        }.sendEmptyMessageDelayed(0,3000);

    }

    /**
     * Shows the message, then exits the process from a background thread after 3000 ms, so the
     * toast has time to appear while the main thread stays free to draw it.
     */
    protected static void productForbidden() {
        Toast.makeText(mContext, mContext.getString(R.string.product_forbidden), Toast.LENGTH_LONG).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        }).start();
    }


    /**
     * Created minus destroyed activities since registration, counting every class, the login
     * activity included.
     */
    private static int activityCount;

    private static void initActivityLifecycleCallbacks() {
        mContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCount++;
                Resources res = activity.getResources();
                if (res != null) {
                    Configuration config = res.getConfiguration();
                    // Pins the font scale to 1 on each created activity so the system font-size
                    // setting does not enlarge text, then applies the changed configuration to its
                    // resources.
                    config.fontScale = 1;
                    config.densityDpi = 0;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
                // The login activity is never tracked, so finishAll can keep it. With no login
                // class set, every activity is tracked.
                boolean login = getLoginActityClazz() == activity.getClass();

                if (!login){
                    activityList.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
                Log.d("BaseApplication", "onActivityDestroyed activityCount:" + activityCount);

                // Removes this instance only; others of the same class stay tracked. The loop runs
                // backwards so removals do not shift indices still to be checked.
                for (int i = activityList.size() - 1; i >= 0; i--) {
                    if (activityList.get(i) ==activity) {
                        activityList.remove(i);
                    }
                }



                // When the last activity goes away, a usage log is submitted unless that last one
                // was the login activity; with no login class configured it is always submitted.
                if (activityCount==0){
                    if (getLoginActityClazz()!=null){//存在登陆页面
                        if (getLoginActityClazz() != activity.getClass()){
                            Log.w("BaseApplication", "onActivityDestroyed activityCount==0 且不是登录页面，提交日志");
                            UseLogUtil.addUseLog();
                        }
                    }else {//不存在登陆页面
                        Log.w("BaseApplication", "onActivityDestroyed activityCount==0 没有登录页面，提交日志");
                        UseLogUtil.addUseLog();
                    }
                }
            }
        });
    }

    /**
     * 微信初始化使用
     * 设置微信id
     * 设置微信密钥
     */
    public static void setWeChat(String appId, String appSecret) {
        WX_APP_ID = appId;
        WX_APP_SECRET = appSecret;
    }

    /**
     *  重置日志开始时间
     */

    public static void resetStartTime(){
        Log.v("DESC","重新设置日志开始时间，用于上次日志提交后或者退出登录");
        // Milliseconds since the epoch; also set by init.
        startTime =System.currentTimeMillis();
    }

    /**
     *  获取上下文
     */
    public static Context getContext() {
        Log.v("DESC","当前的上下文");
        return mContext;
    }

    /**
     *  获取产品Id
     */
    public static String getProductId() {
        Log.v("DESC","当前的产品id");
        return mProductId;
    }

    /**
     * 获取微信ID
     */
    public static String getWxAppId() {
        Log.v("DESC","微信id");
        // Throws until setWeChat has supplied a value; there is no default.
        if (WX_APP_ID == null) {
            throw new RuntimeException("请在Application中提供或者调用setWeChat()设置值");
        }
        return WX_APP_ID;
    }

    /**
     *  获取微信密钥
     */
    public static String getWxAppSecret() {
        Log.v("DESC","微信Secret");
        if (WX_APP_SECRET == null) {
            throw new RuntimeException("请调用在Application中提供或者setWeChat()设置值");
        }
        return WX_APP_SECRET;
    }
    /**
     * 获取日志开始时间
     */
    public static Long getStartTime(){
        Log.v("DESC","获取日志开始时间，用于日志记录");
        return startTime ;
    }

    /**
     * 获取登陆界面的Cllass
     */
    public static Class<? extends Activity> getLoginActityClazz() {
        Log.v("DESC","获取登录界面的Cllass");
        return mLoginActityClazz;
    }

    /**
     * 获取重新登陆跳转到登录之前的接口
     */
    public static IRelogin getRelogin() {
        Log.v("DESC","获取重新登陆跳转到登录之前的接口");
        return mRelogin;
    }


    public static void finishAll(boolean isFinishLoginActiy){
        // With no login class, or with isFinishLoginActiy true, every tracked activity is
        // finished; otherwise activities of the login class are skipped. Only tracked activities
        // are affected, and the create callback never tracks the login activity.
        if (getLoginActityClazz() == null || isFinishLoginActiy){
            for (int i = activityList.size() - 1; i >= 0; i--) {
                    activityList.get(i).finish();
            }
        }else {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                if (activityList.get(i).getClass() != getLoginActityClazz()){
                    activityList.get(i).finish();
                }
            }
        }
    }

    /**
     * Main-looper handler created by init only when still null; being public and non-final, other
     * code may post to it or replace it.
     */
    public static Handler handler;
}
