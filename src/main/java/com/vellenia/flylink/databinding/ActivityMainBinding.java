/*
 * Binds the activity_main layout, rooted at a RelativeLayout, to a FrameLayout named fragment, an
 * ImageFilterView and two ImageViews. Callers get the tree either from inflate, which feeds bind,
 * or by passing an existing view straight to bind. bind throws a NullPointerException if any of
 * the four children is missing.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragment;

    @NonNull
    public final ImageFilterView ivCenter;

    @NonNull
    public final ImageView ivDeviceManager;

    @NonNull
    public final ImageView ivLightControl;

    private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fragment,
                                @NonNull ImageFilterView ivCenter, @NonNull ImageView ivDeviceManager,
                                @NonNull ImageView ivLightControl) {
        this.rootView = rootView;
        this.fragment = fragment;
        this.ivCenter = ivCenter;
        this.ivDeviceManager = ivDeviceManager;
        this.ivLightControl = ivLightControl;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attaching.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent with attachToRoot false lets it shape the layout params without adding the
     * view. addView then attaches only when asked, and throws if parent is null.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up fragment, iv_center, iv_device_manager and iv_light_control in that order. The
     * first null result leaves the block with id set to that view's id, skipping the later lookups
     * and the constructor.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId:
        {
            id = R.id.fragment;
            FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
            if (fragment == null) {
                break missingId;
            }

            id = R.id.iv_center;
            ImageFilterView ivCenter = ViewBindings.findChildViewById(rootView, id);
            if (ivCenter == null) {
                break missingId;
            }

            id = R.id.iv_device_manager;
            ImageView ivDeviceManager = ViewBindings.findChildViewById(rootView, id);
            if (ivDeviceManager == null) {
                break missingId;
            }

            id = R.id.iv_light_control;
            ImageView ivLightControl = ViewBindings.findChildViewById(rootView, id);
            if (ivLightControl == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so a tree with another root type throws
            // ClassCastException here even when all children are found.
            return new ActivityMainBinding((RelativeLayout) rootView, fragment, ivCenter,
                    ivDeviceManager, ivLightControl);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
