/*
 * Binds the activity_select_light layout, a LinearLayout root holding a single RecyclerView named
 * rcv, building the binding either from fresh inflation or from an existing view.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class ActivitySelectLightBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView rcv;

    private ActivitySelectLightBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rcv) {
        this.rootView = rootView;
        this.rcv = rcv;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload with no parent and no attaching.
     */
    @NonNull
    public static ActivitySelectLightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, then attaches with addView only if attachToParent is true; a null parent
     * in that case throws.
     */
    @NonNull
    public static ActivitySelectLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_select_light, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With one child, the labelled block has a single exit: if rcv is found a binding is returned,
     * and if it is missing control falls through to the exception naming rcv's id.
     */
    @NonNull
    public static ActivitySelectLightBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId:
        {
            id = R.id.rcv;
            RecyclerView rcv = ViewBindings.findChildViewById(rootView, id);
            if (rcv == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout.
            return new ActivitySelectLightBinding((LinearLayout) rootView, rcv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
