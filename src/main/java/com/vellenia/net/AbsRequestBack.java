package com.vellenia.net;

import android.widget.Toast;

import com.vellenia.net.util.ContextUtil;

/**
 * Callbacks of one request, called on the main thread. Every failure ends in requestFailAlway, so
 * a caller that only needs to know "it did not work" overrides that one.
 * showToast: failures are shown in a toast (default true);
 * reLogin: an expired session opens the login screen set in NetInterface.init (default true).
 */
public abstract class AbsRequestBack<T> {
    private final boolean showToast;
    private final boolean reLogin;

    public AbsRequestBack() {
        this(true, true);
    }

    public AbsRequestBack(boolean showToast) {
        this(showToast, true);
    }

    public AbsRequestBack(boolean showToast, boolean reLogin) {
        this.showToast = showToast;
        this.reLogin = reLogin;
    }

    public void requestSuccessBack(T data) {
    }

    /** Network or parse failure. */
    public void requestErrorBack(String msg) {
        toast(msg);
        requestFailAlway(msg);
    }

    /** The server answered with a failure status. */
    public void requestBussFailBack(String msg) {
        toast(msg);
        requestFailAlway(msg);
    }

    /** No valid session. */
    public void requestReLoginBack() {
        String msg = NetInterface.getContext().getString(R.string.net_need_login);
        if (reLogin && NetInterface.getLoginActityClazz() != null) {
            ContextUtil.goRelogin();
        } else {
            toast(msg);
        }
        requestFailAlway(msg);
    }

    public void requestFailAlway(String msg) {
    }

    private void toast(String msg) {
        if (showToast) {
            Toast.makeText(NetInterface.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
