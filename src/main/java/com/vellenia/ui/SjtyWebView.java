/*
 * Each constructor runs init, which turns on JavaScript and DOM storage and installs the two
 * clients that pass main-frame load errors to failBack and page titles to support. setType is the
 * entry point: tips load a fixed URL at once, and every other type goes through a NetDataHtml
 * request whose callback either loads the returned URL or reports failure. The listener fields are
 * read only when an event arrives, so they can be set before or after setType; while one is null,
 * its events are dropped.
 */
package com.vellenia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataHtml;
import com.vellenia.net.bean.ReBean;

/**
 * WebView for the server's pages: setType asks the server (NetDataHtml) for the URL of a page type
 * and loads it. A page that fails to load, or a URL that can't be had, goes to FailBack; page
 * titles and a back key with no page left to go back to go to ISupport.
 */
public class SjtyWebView extends WebView {
    /**
     * Values for setType; TIPS, PRIVACY_POLICY, PROTOCOL, ABOUT_US and QA have their own branch,
     * and PROCEDURES is reached only through the default case.
     */
    public static final int TYPE_PRIVACY_POLICY = 0;
    public static final int TYPE_PROTOCOL = 1;
    public static final int TYPE_PROCEDURES = 2;
    public static final int TYPE_ABOUT_US = 3;
    public static final int TYPE_QA = 4;
    public static final int TYPE_TIPS = 5;

    public interface FailBack {
        void fail(String error);
    }

    public interface ISupport {
        void onReceivedTitle(String title);

        void goback();
    }

    private FailBack failBack;
    private ISupport support;

    public SjtyWebView(Context context) {
        super(context);
        init();
    }

    public SjtyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SjtyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of sub-resources such as images or scripts are ignored; only a failure of
                // the page itself reaches failBack.
                if (request.isForMainFrame() && failBack != null) {
                    failBack.fail(String.valueOf(error.getDescription()));
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (support != null) support.onReceivedTitle(title);
            }
        });
    }

    public void setFailBack(FailBack failBack) {
        this.failBack = failBack;
    }

    public void setSupport(ISupport support) {
        this.support = support;
    }

    /**
     * Loads the page of type (TYPE_*); prama is the page's prama1 (procedures and QA), lang its
     * language (null: the system language).
     */
    public void setType(int type, String prama, String lang) {
        // Tips need no server round trip, so prama and lang are not used for this type.
        if (type == TYPE_TIPS) {
            loadUrl(NetDataHtml.getWebTips());
            return;
        }
        AbsRequestBack<JsonElement> back = new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement data) {
                // A success with no data is handled like a failure, so failBack receives a null
                // message.
                if (data == null) {
                    requestFailAlway(null);
                    return;
                }
                loadUrl(ReBean.getString(data));
            }

            @Override
            public void requestFailAlway(String msg) {
                if (failBack != null) failBack.fail(msg);
            }
        };
        NetDataHtml html = new NetDataHtml();
        switch (type) {
            case TYPE_PRIVACY_POLICY:
                html.getPrivacyPolicy(lang, back);
                break;
            case TYPE_PROTOCOL:
                html.getProtocol(lang, back);
                break;
            case TYPE_ABOUT_US:
                html.getAboutUs(lang, back);
                break;
            case TYPE_QA:
                html.getQA(prama, lang, back);
                break;
            // PROCEDURES and any value outside the constants land here; for example, setType(9, p,
            // l) requests procedures for p.
            default:
                html.getProcedures(prama, lang, back);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches: with history it steps back a page, without
        // history ISupport decides, and with no support set the press does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else if (support != null) {
                support.goback();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
