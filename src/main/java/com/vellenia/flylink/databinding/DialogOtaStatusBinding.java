/*
 * Binds the dialog_ota_status layout, a LinearLayout root holding a status icon and three text
 * views, to final fields. Instances come only from bind, reached directly or through inflate. bind
 * looks up the four children in declaration order and fails fast with a NullPointerException
 * naming the first absent id, so a returned binding never holds a null view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class DialogOtaStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivUpgradeStatusIcon;

  @NonNull
  public final TextView tvSure;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvUpgradeStatus;

  private DialogOtaStatusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivUpgradeStatusIcon, @NonNull TextView tvSure, @NonNull TextView tvTip,
      @NonNull TextView tvUpgradeStatus) {
    this.rootView = rootView;
    this.ivUpgradeStatusIcon = ivUpgradeStatusIcon;
    this.tvSure = tvSure;
    this.tvTip = tvTip;
    this.tvUpgradeStatus = tvUpgradeStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtaStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtaStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_ota_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtaStatusBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The order of the four lookups decides which id is reported when several are absent. With
    // both tv_tip and tv_upgrade_status missing, only tv_tip is named.
    missingId: {
      id = R.id.iv_upgrade_status_icon;
      ImageView ivUpgradeStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUpgradeStatusIcon == null) {
        break missingId;
      }

      id = R.id.tv_sure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_status;
      TextView tvUpgradeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeStatus == null) {
        break missingId;
      }

      return new DialogOtaStatusBinding((LinearLayout) rootView, ivUpgradeStatusIcon, tvSure, tvTip,
          tvUpgradeStatus);
    }
    // Reached only by a break, since the successful path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
