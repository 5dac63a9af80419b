/*
 * Binds the activity_text layout to its LinearLayout root, an ivBack ImageView, a tvTitle
 * CustomTextView and a SjtyWebView. bind finds the three children by id in that order and returns
 * the binding, or throws a NullPointerException naming the first absent id. inflate only produces
 * the tree and defers to bind.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;
import com.vellenia.flylink.view.CustomTextView;
import com.vellenia.ui.SjtyWebView;

/**
 * 文本展示
 */
public final class ActivityTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final CustomTextView tvTitle;

    @NonNull
    public final SjtyWebView webview;

    private ActivityTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
                                @NonNull CustomTextView tvTitle, @NonNull SjtyWebView webview) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
        this.webview = webview;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Yields an unattached root with no layout params from a parent.
     */
    @NonNull
    public static ActivityTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot stays false in the inflate call. Attaching happens through addView, so the
     * parent must be non-null whenever attachToParent is true.
     */
    @NonNull
    public static ActivityTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each id is stored before its lookup, so a null result lets the code after the labelled block
     * report exactly which view was missing.
     */
    @NonNull
    public static ActivityTextBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId:
        {
            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.tv_title;
            CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.webview;
            // The webview entry must be a SjtyWebView in the layout, since the lookup result is
            // assigned to that type.
            SjtyWebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            return new ActivityTextBinding((LinearLayout) rootView, ivBack, tvTitle, webview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
