/*
 * Binds a device list item whose whole layout is a single TextView, so the root and itemDeviceName
 * are the same object and bind needs no child lookups.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vellenia.flylink.R;

public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView itemDeviceName;

  private ItemDeviceBinding(@NonNull TextView rootView, @NonNull TextView itemDeviceName) {
    this.rootView = rootView;
    this.itemDeviceName = itemDeviceName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // This explicit check is the only guard on the input, since there are no lookups below to
    // report a missing view; the error names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casts the root rather than finding a child, so a layout whose root is not a TextView fails
    // here with ClassCastException.
    TextView itemDeviceName = (TextView) rootView;

    return new ItemDeviceBinding((TextView) rootView, itemDeviceName);
  }
}
