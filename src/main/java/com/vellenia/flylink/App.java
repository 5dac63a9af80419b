/*
 * Application class for the app. In onCreate it keeps a static reference to itself and registers
 * lifecycle callbacks that track the most recently resumed activity. It also supplies the
 * BaseApplication hooks: MainActivity as the login screen, a relogin handler that does nothing,
 * and a product id string.
 */
package com.vellenia.flylink;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellenia.context.BaseApplication;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.net.NetInterface;

public class App extends BaseApplication {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;

    /**
     * Last resumed activity. It is kept on pause, so isCurActivity stays true for that activity
     * while no other one resumes, and cleared when it is destroyed.
     */
    private Activity topActivity;

    public boolean isCurActivity(Activity activity) {
        // Compares references, so only the exact tracked instance matches, not another instance of
        // the same class.
        if (topActivity != null && topActivity == activity) {
            return true;
        }
        return false;
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity,
                                      @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Log.i("APP", "onActivityResumed: " + activity.getClass().getSimpleName());
            // Overwritten on every resume, so it follows whichever activity resumed last.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Clears the field only if the destroyed activity is the tracked one. Destroying some
            // other activity leaves it untouched.
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    protected Class<? extends Activity> getLoginActivity() {
        // 启动一个login页面
        return MainActivity.class;
    }


    @Override
    protected NetInterface.IRelogin getRelogin() {
        // Relogin requests are accepted and ignored.
        return () -> {};
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters the same callbacks object that onCreate registered.
        unregisterActivityLifecycleCallbacks(callbacks);
    }

    @Override
    protected String getProductId() {
        return "YOUR_PRODUCT_ID";
    }
}
