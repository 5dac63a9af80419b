package com.vellenia.context;

import android.app.Activity;
import android.app.Application;

import com.vellenia.net.NetInterface;

/**
 * Application base of an app built on the SDK: onCreate initialises NetInterface with what the
 * app supplies.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NetInterface.init(this, getProductId(), getLoginActivity(), getRelogin());
    }

    /** 产品ID */
    protected abstract String getProductId();

    /** 登陆界面的Activity, null when the app has none */
    protected abstract Class<? extends Activity> getLoginActivity();

    /** 重新登陆的接口 */
    protected abstract NetInterface.IRelogin getRelogin();
}
