/*
 * Binds the activity_ota layout to a LinearLayout root, the btnStartUpdate MaterialButton, the
 * ivBack ImageView, and two RecyclerViews, rvNeed and rvUpdate. inflate produces the view tree and
 * delegates to bind, which gathers the four children by id. The finished object only holds
 * references and adds no behaviour.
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

public final class ActivityOtaBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnStartUpdate;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RecyclerView rvNeed;

    @NonNull
    public final RecyclerView rvUpdate;

    private ActivityOtaBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnStartUpdate,
                               @NonNull ImageView ivBack, @NonNull RecyclerView rvNeed,
                               @NonNull RecyclerView rvUpdate) {
        this.rootView = rootView;
        this.btnStartUpdate = btnStartUpdate;
        this.ivBack = ivBack;
        this.rvNeed = rvNeed;
        this.rvUpdate = rvUpdate;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach.
     */
    @NonNull
    public static ActivityOtaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly. When attachToParent is true the root is added with
     * addView, so parent must not be null in that case.
     */
    @NonNull
    public static ActivityOtaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_ota, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rv_need and rv_update are both RecyclerViews but are looked up separately, so a layout
     * missing either one makes binding fail with that id in the message.
     */
    @NonNull
    public static ActivityOtaBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Leaving this block by break always means a lookup returned null; a normal pass ends at
        // the return inside it.
        missingId:
        {
            id = R.id.btn_start_update;
            MaterialButton btnStartUpdate = ViewBindings.findChildViewById(rootView, id);
            if (btnStartUpdate == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.rv_need;
            RecyclerView rvNeed = ViewBindings.findChildViewById(rootView, id);
            if (rvNeed == null) {
                break missingId;
            }

            id = R.id.rv_update;
            RecyclerView rvUpdate = ViewBindings.findChildViewById(rootView, id);
            if (rvUpdate == null) {
                break missingId;
            }

            return new ActivityOtaBinding((LinearLayout) rootView, btnStartUpdate, ivBack, rvNeed,
                    rvUpdate);
        }
        // getResourceName gives the readable name of the missing id for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
