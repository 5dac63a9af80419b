/*
 * Base activity that shows content in a SjtyWebView under a title bar with left and right icons.
 * The static goWebAvtivity overloads launch a chosen subclass, passing either a numeric type with
 * an optional parameter and title, or a URL with an optional title, as intent extras. Any
 * setContentView call binds the views through initView. The first onResume installs the web view
 * callbacks and loads content by type, else by URL; with neither extra it shows an error toast and
 * finishes. A title passed in the intent takes precedence over titles reported by loaded pages.
 */
package com.vellenia.context.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vellenia.net.R;
import com.vellenia.ui.SjtyWebView;

public abstract class BaseWebviewActivity extends AppCompatActivity {
    protected ImageView leftIv;
    protected ImageView rightIv;
    protected TextView titleTv;
    protected SjtyWebView webView;
    protected ViewGroup titleRoot;
    private static final String key_web_type = "web_type";
    private static final String key_web_prama = "web_prama";
    private static final String key_web_url = "web_url";
    private static final String key_web_title = "web_title";
    private static final String key_web_lang = "web_lang";

    protected String titleParams;

    /**
     * Read in onCreate right after super.onCreate, so a subclass must set it in a field
     * initializer to take effect.
     */
    protected boolean useDefaultLayout = false;

    /**
     * Empty or null value and title are left out of the intent, so the receiver reads null for
     * them.
     */
    public static void goWebAvtivity(Activity activity, int type, String value, String title, Class<? extends BaseWebviewActivity> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(key_web_type, type);

        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key_web_prama, value);
        }

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(key_web_title, title);
        }

        activity.startActivity(intent);
    }


    public static void goWebAvtivity(Activity activity, int type, String value, Class<? extends BaseWebviewActivity> clazz) {
        goWebAvtivity(activity, type, value, null, clazz);
    }


    public static void goWebAvtivity(Activity activity, int type, Class<? extends BaseWebviewActivity> clazz) {
        goWebAvtivity(activity, type, null, clazz);
    }


    /**
     * The URL is always put, even when null. onResume still prefers the type extra if both were
     * present.
     */
    public static void goWebAvtivity(Activity activity, String url, String title, Class<? extends BaseWebviewActivity> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(key_web_url, url);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(key_web_title, title);
        }

        activity.startActivity(intent);
    }


    public static void goWebAvtivity(Activity activity, String url, Class<? extends BaseWebviewActivity> clazz) {
        goWebAvtivity(activity, url, null, clazz);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compares the runtime class's simple name. Otherwise the subclass supplies its own layout
        // through setContentView.
        if (useDefaultLayout || this.getClass().getSimpleName().equals("BaseWebviewActivity")) {
            setContentView(R.layout.activity_base_webview);
        }


    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The layout must contain title_root, webview, left_im, right_im and title_tv. Otherwise
        // findViewById returns null and the listener setup below throws.
        initView();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initView();
    }

    protected void initView() {

        titleRoot = findViewById(R.id.title_root);
        webView = findViewById(R.id.webview);
        leftIv = findViewById(R.id.left_im);
        rightIv = findViewById(R.id.right_im);
        titleTv = findViewById(R.id.title_tv);

        // A non-null intent title is stored in titleParams, which makes setTitle ignore later page
        // titles.
        titleParams = getIntent().getStringExtra(key_web_title);
        if (titleParams != null) {
            titleTv.setText(titleParams);
        }

        // Subclass hook. It runs after the views and intent title are bound and before the click
        // listeners are set.
        initTitle();

        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftIvClick();
            }
        });

        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightIvClick();
            }
        });
    }

    protected void initTitle() {

    }

    protected void rightIvClick() {

    }

    protected void leftIvClick() {
        finish();
    }
    /**
     * Ensures the callbacks are installed and the content is loaded only on the first resume.
     * Returning to this activity later does not reload the page.
     */
    private boolean isFisrtOnResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        if(isFisrtOnResume) {
            isFisrtOnResume = false;
            // 回调
            webView.setFailBack(new SjtyWebView.FailBack() {
                @Override
                public void fail(String error) {
                    Toast.makeText(BaseWebviewActivity.this, getText(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

            webView.setSupport(new SjtyWebView.ISupport() {
                @Override
                public void onReceivedTitle(String title) {
                    setTitle(title);
                }

                @Override
                public void goback() {
                    finish();
                }
            });

            if (getIntent().hasExtra(key_web_type)) {
                String lang = null;
                if (getIntent().hasExtra(key_web_lang)) {
                    lang = getIntent().getStringExtra(key_web_lang);
                }

                // hasExtra was checked just above, so the default 2 is not used. The parameter is
                // null when the launcher omitted it, and lang stays null without key_web_lang.
                webView.setType(getIntent().getIntExtra(key_web_type, 2), getIntent().getStringExtra(key_web_prama), lang);
            } else if (getIntent().hasExtra(key_web_url)) {
                webView.loadUrl(getIntent().getStringExtra(key_web_url));
            } else {
                Toast.makeText(this, getText(R.string.params_err), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    @Override
    public void setTitle(CharSequence text) {
        // Does not call the superclass, so page titles reach only titleTv, and only when no intent
        // title was given.
        if (titleParams == null) {
            titleTv.setText(text);
        }
    }
}
