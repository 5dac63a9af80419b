/*
 * Gives typed access to the fragment_device_manager layout: a LinearLayout root with four icons, a
 * ConstraintLayout title bar and two RecyclerViews. Both inflate overloads create the tree and end
 * in bind, which also serves views inflated elsewhere. bind searches for the seven children one
 * after another. The first absent one stops the search with a NullPointerException naming its
 * resource, so a constructed binding has every field set.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class FragmentDeviceManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAddGroup;

  @NonNull
  public final ImageView ivChooseGroup;

  @NonNull
  public final ImageView ivMsg;

  @NonNull
  public final ImageView ivSwitch;

  /**
   * Looked up by R.id.ll_title as a child. Unlike the root, it is a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout llTitle;

  @NonNull
  public final RecyclerView rvConnectDevices;

  @NonNull
  public final RecyclerView rvGroup;

  private FragmentDeviceManagerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAddGroup, @NonNull ImageView ivChooseGroup, @NonNull ImageView ivMsg,
      @NonNull ImageView ivSwitch, @NonNull ConstraintLayout llTitle,
      @NonNull RecyclerView rvConnectDevices, @NonNull RecyclerView rvGroup) {
    this.rootView = rootView;
    this.ivAddGroup = ivAddGroup;
    this.ivChooseGroup = ivChooseGroup;
    this.ivMsg = ivMsg;
    this.ivSwitch = ivSwitch;
    this.llTitle = llTitle;
    this.rvConnectDevices = rvConnectDevices;
    this.rvGroup = rvGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true, the root is added to it
    // afterwards by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_device_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceManagerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // With seven lookups in order, a layout missing both rv_connect_devices and rv_group reports
    // only rv_connect_devices, because the break leaves id at the first failure and skips the
    // rest.
    missingId: {
      id = R.id.iv_add_group;
      ImageView ivAddGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivAddGroup == null) {
        break missingId;
      }

      id = R.id.iv_choose_group;
      ImageView ivChooseGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseGroup == null) {
        break missingId;
      }

      id = R.id.iv_msg;
      ImageView ivMsg = ViewBindings.findChildViewById(rootView, id);
      if (ivMsg == null) {
        break missingId;
      }

      id = R.id.iv_switch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // findChildViewById returns the type the variable declares. A view with this id that is not
      // a ConstraintLayout fails with ClassCastException, not the missing-id report.
      ConstraintLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rv_connect_devices;
      RecyclerView rvConnectDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvConnectDevices == null) {
        break missingId;
      }

      id = R.id.rv_group;
      RecyclerView rvGroup = ViewBindings.findChildViewById(rootView, id);
      if (rvGroup == null) {
        break missingId;
      }

      return new FragmentDeviceManagerBinding((LinearLayout) rootView, ivAddGroup, ivChooseGroup,
          ivMsg, ivSwitch, llTitle, rvConnectDevices, rvGroup);
    }
    // Reached only through a break, since the complete path returns inside the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
