/*
 * Binds the activity_create_group layout to typed fields: the LinearLayout root, a MaterialButton,
 * the ivBack ImageView, a RecyclerView and a CustomTextView title. inflate creates the view tree
 * and hands it to bind. bind looks up each child by id and either builds the binding or throws,
 * naming the first id it could not find.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vellenia.flylink.R;
import com.vellenia.flylink.view.CustomTextView;

/**
 * 创建分组
 */
public final class ActivityCreateGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btn;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RecyclerView rvGroup;

    @NonNull
    public final CustomTextView tvTitle;

    private ActivityCreateGroupBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btn,
                                       @NonNull ImageView ivBack, @NonNull RecyclerView rvGroup,
                                       @NonNull CustomTextView tvTitle) {
        this.rootView = rootView;
        this.btn = btn;
        this.ivBack = ivBack;
        this.rvGroup = rvGroup;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching, so the root gets no layout params from a
     * parent.
     */
    @NonNull
    public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is always false in the inflate call. Attaching is done afterwards by addView,
     * which needs a non-null parent when attachToParent is true.
     */
    @NonNull
    public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_create_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup assigns id before searching, so when a lookup returns null and breaks out of the
     * labelled block, id still holds the missing view's id. Lookups run in field order, so only
     * the first missing view is reported.
     */
    @NonNull
    public static ActivityCreateGroupBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId:
        {
            id = R.id.btn;
            MaterialButton btn = ViewBindings.findChildViewById(rootView, id);
            if (btn == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.rv_group;
            RecyclerView rvGroup = ViewBindings.findChildViewById(rootView, id);
            if (rvGroup == null) {
                break missingId;
            }

            id = R.id.tv_title;
            CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ActivityCreateGroupBinding((LinearLayout) rootView, btn, ivBack, rvGroup,
                    tvTitle);
        }
        // Turns the numeric id into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
