/*
 * Binds the connected-device list item layout. bind looks up the name text and the check image by
 * id under the root, and uses the root LinearLayout itself as itemLl. inflate builds the tree and
 * delegates to bind, which throws with the missing id's resource name if either child is absent,
 * so a returned instance holds all three views.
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

public final class ItemConnectedDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemConnectedDeviceName;

  @NonNull
  public final ImageView itemIvCheck;

  /**
   * Same object as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final LinearLayout itemLl;

  private ItemConnectedDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemConnectedDeviceName, @NonNull ImageView itemIvCheck,
      @NonNull LinearLayout itemLl) {
    this.rootView = rootView;
    this.itemConnectedDeviceName = itemConnectedDeviceName;
    this.itemIvCheck = itemIvCheck;
    this.itemLl = itemLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConnectedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConnectedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind receives the item's own root. parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_connected_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConnectedDeviceBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    // id is set before each lookup, so breaking out on a null result leaves it naming the missing
    // child for the message below.
    missingId: {
      id = R.id.item_connected_device_name;
      TextView itemConnectedDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (itemConnectedDeviceName == null) {
        break missingId;
      }

      id = R.id.item_iv_check;
      ImageView itemIvCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemIvCheck == null) {
        break missingId;
      }

      // Taken by casting the root, so this step has no id and cannot reach the missing-id path; a
      // root of another type throws ClassCastException here.
      LinearLayout itemLl = (LinearLayout) rootView;

      return new ItemConnectedDeviceBinding((LinearLayout) rootView, itemConnectedDeviceName,
          itemIvCheck, itemLl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
