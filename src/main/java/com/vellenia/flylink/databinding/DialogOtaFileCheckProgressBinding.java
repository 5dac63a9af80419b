/*
 * Gives typed access to the dialog_ota_file_check_progress layout: a LinearLayout root with a
 * SeekBar and a text view for the value. inflate builds the view tree and passes its root to bind,
 * which finds both children in order and throws a NullPointerException naming the first id not
 * found.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class DialogOtaFileCheckProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a SeekBar, found under R.id.tv_ota_progress in bind.
   */
  @NonNull
  public final SeekBar tvOtaProgress;

  @NonNull
  public final TextView tvProgressValue;

  private DialogOtaFileCheckProgressBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar tvOtaProgress, @NonNull TextView tvProgressValue) {
    this.rootView = rootView;
    this.tvOtaProgress = tvOtaProgress;
    this.tvProgressValue = tvProgressValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtaFileCheckProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtaFileCheckProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_ota_file_check_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtaFileCheckProgressBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // If the SeekBar is found but tv_progress_value is not, id equals R.id.tv_progress_value at
    // the break and the message names that entry.
    missingId: {
      id = R.id.tv_ota_progress;
      SeekBar tvOtaProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvOtaProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_value;
      TextView tvProgressValue = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressValue == null) {
        break missingId;
      }

      // The cast of the root throws ClassCastException when the layout's root is not a
      // LinearLayout. The two children have already been found at this point.
      return new DialogOtaFileCheckProgressBinding((LinearLayout) rootView, tvOtaProgress,
          tvProgressValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
