/*
 * Binds the item_update_device layout to typed fields: a LinearLayout root holding one ImageView
 * and two TextViews. Both inflate overloads build the view tree detached, add it to the parent
 * only when asked, and then pass it to bind. bind looks up each child by id and throws a
 * NullPointerException naming the resource of the first child it cannot find.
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

public final class ItemUpdateDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemIvCheck;

  @NonNull
  public final TextView tvLoad;

  @NonNull
  public final TextView tvName;

  private ItemUpdateDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemIvCheck,
      @NonNull TextView tvLoad, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.itemIvCheck = itemIvCheck;
    this.tvLoad = tvLoad;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpdateDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false so that the returned view is the layout
    // root, not the parent. Attaching is done by hand below, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_update_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in field order, so if several are missing, the exception names only
   * item_iv_check, then tv_load, then tv_name, whichever fails first.
   */
  @NonNull
  public static ItemUpdateDeviceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id to report.
    int id;
    missingId: {
      id = R.id.item_iv_check;
      ImageView itemIvCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemIvCheck == null) {
        break missingId;
      }

      id = R.id.tv_load;
      TextView tvLoad = ViewBindings.findChildViewById(rootView, id);
      if (tvLoad == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the bound root is not a LinearLayout.
      return new ItemUpdateDeviceBinding((LinearLayout) rootView, itemIvCheck, tvLoad, tvName);
    }
    // Only a break reaches this point, so id still holds the id of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
