/*
 * Binds the activity_message layout to its LinearLayout root and five children: an ImageView, a
 * ConstraintLayout, two LinearLayouts and a TextView. inflate builds the tree and passes it to
 * bind. bind resolves every child by id and returns a binding holding all of them, or throws
 * naming the first missing id.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class ActivityMessageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ConstraintLayout llOtaUpdate;

    @NonNull
    public final LinearLayout llPolicy;

    @NonNull
    public final LinearLayout llUserAgreement;

    @NonNull
    public final TextView tvOta;

    private ActivityMessageBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
                                   @NonNull ConstraintLayout llOtaUpdate, @NonNull LinearLayout llPolicy,
                                   @NonNull LinearLayout llUserAgreement, @NonNull TextView tvOta) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.llOtaUpdate = llOtaUpdate;
        this.llPolicy = llPolicy;
        this.llUserAgreement = llUserAgreement;
        this.tvOta = tvOta;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument inflate with a null parent and attachToParent false.
     */
    @NonNull
    public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is always inflated detached. addView attaches it afterwards when attachToParent is
     * true, which requires a non-null parent.
     */
    @NonNull
    public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The labelled block works as an early exit. Every child is checked right after its lookup,
     * and breaking out skips the constructor call, so no binding with a null field is ever
     * created.
     */
    @NonNull
    public static ActivityMessageBinding bind(@NonNull View rootView) {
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

            // ll_ota_update is typed ConstraintLayout, unlike the other ll_ children. The layout
            // must use that class for this id, or the assignment throws ClassCastException.
            id = R.id.ll_ota_update;
            ConstraintLayout llOtaUpdate = ViewBindings.findChildViewById(rootView, id);
            if (llOtaUpdate == null) {
                break missingId;
            }

            id = R.id.ll_policy;
            LinearLayout llPolicy = ViewBindings.findChildViewById(rootView, id);
            if (llPolicy == null) {
                break missingId;
            }

            id = R.id.ll_user_agreement;
            LinearLayout llUserAgreement = ViewBindings.findChildViewById(rootView, id);
            if (llUserAgreement == null) {
                break missingId;
            }

            id = R.id.tv_ota;
            TextView tvOta = ViewBindings.findChildViewById(rootView, id);
            if (tvOta == null) {
                break missingId;
            }

            return new ActivityMessageBinding((LinearLayout) rootView, ivBack, llOtaUpdate, llPolicy,
                    llUserAgreement, tvOta);
        }
        // At this point id holds the failing lookup's id, since it is set before each search.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
