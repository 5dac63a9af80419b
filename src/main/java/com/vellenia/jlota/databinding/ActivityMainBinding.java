/*
 * Binds the six views of the main activity layout to typed final fields. The inflate overloads
 * build the view tree from the layout resource and pass it to bind, which looks up each child by
 * id in a fixed order. bind either returns a binding with every field filled or throws, so a
 * caller never receives a binding holding a null view.
 */
package com.vellenia.jlota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.jlota.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cleanOtaBtn;

  @NonNull
  public final TextView otaFileStatusTv;

  @NonNull
  public final TextView otaTv;

  @NonNull
  public final Button startOtaBtn;

  @NonNull
  public final Button startScanBtn;

  @NonNull
  public final TextView statusTv;

  /**
   * Private, so instances come only from bind, which has already found every view.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button cleanOtaBtn,
      @NonNull TextView otaFileStatusTv, @NonNull TextView otaTv, @NonNull Button startOtaBtn,
      @NonNull Button startScanBtn, @NonNull TextView statusTv) {
    this.rootView = rootView;
    this.cleanOtaBtn = cleanOtaBtn;
    this.otaFileStatusTv = otaFileStatusTv;
    this.otaTv = otaTv;
    this.startOtaBtn = startOtaBtn;
    this.startScanBtn = startScanBtn;
    this.statusTv = statusTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add the returned root to a
    // view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is done explicitly below, so a non-null parent is
    // required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the error path,
    // with id still holding the id that was not found.
    missingId: {
      id = R.id.clean_ota_btn;
      Button cleanOtaBtn = ViewBindings.findChildViewById(rootView, id);
      if (cleanOtaBtn == null) {
        break missingId;
      }

      id = R.id.ota_file_status_tv;
      TextView otaFileStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (otaFileStatusTv == null) {
        break missingId;
      }

      id = R.id.ota_tv;
      TextView otaTv = ViewBindings.findChildViewById(rootView, id);
      if (otaTv == null) {
        break missingId;
      }

      id = R.id.start_ota_btn;
      Button startOtaBtn = ViewBindings.findChildViewById(rootView, id);
      if (startOtaBtn == null) {
        break missingId;
      }

      id = R.id.start_scan_btn;
      Button startScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (startScanBtn == null) {
        break missingId;
      }

      id = R.id.status_tv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so bind needs a view whose root is a LinearLayout; any
      // other type throws ClassCastException here.
      return new ActivityMainBinding((LinearLayout) rootView, cleanOtaBtn, otaFileStatusTv, otaTv,
          startOtaBtn, startScanBtn, statusTv);
    }
    // Reached only through a break; the resource name, not the raw integer, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
