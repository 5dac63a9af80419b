/*
 * Wraps the activity_connect_method layout, whose root must be a LinearLayout, and exposes only
 * that root; there are no child view fields.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vellenia.flylink.R;

public final class ActivityConnectMethodBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ActivityConnectMethodBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityConnectMethodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params, then adds the view
     * itself when attachToParent is true; parent must then be non-null.
     */
    @NonNull
    public static ActivityConnectMethodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_connect_method, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityConnectMethodBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at runtime, so a null view is rejected here explicitly; a root
        // that is not a LinearLayout fails the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityConnectMethodBinding((LinearLayout) rootView);
    }
}
