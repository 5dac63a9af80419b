/*
 * Holds typed references to the dialog_save_preset layout: a LinearLayout root with a title, a
 * text input and two MaterialButtons. inflate creates the view tree from the layout resource and
 * passes its root to bind. bind alone builds instances, after confirming every child is present. A
 * missing child ends in a NullPointerException carrying the resource name of the first id not
 * found.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vellenia.flylink.R;
import com.vellenia.flylink.view.CustomTextView;

public final class DialogSavePresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton dialogBtnCancel;

  @NonNull
  public final MaterialButton dialogBtnConfirm;

  @NonNull
  public final EditText dialogEt;

  @NonNull
  public final CustomTextView dialogTvTitle;

  private DialogSavePresetBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton dialogBtnCancel, @NonNull MaterialButton dialogBtnConfirm,
      @NonNull EditText dialogEt, @NonNull CustomTextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogBtnConfirm = dialogBtnConfirm;
    this.dialogEt = dialogEt;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSavePresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSavePresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_save_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSavePresetBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each id is set before its lookup, so at any break it names the view just searched for. For
    // example, a missing dialog_et leaves id at R.id.dialog_et after both buttons were found.
    missingId: {
      id = R.id.dialog_btn_cancel;
      MaterialButton dialogBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnCancel == null) {
        break missingId;
      }

      id = R.id.dialog_btn_confirm;
      MaterialButton dialogBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnConfirm == null) {
        break missingId;
      }

      id = R.id.dialog_et;
      EditText dialogEt = ViewBindings.findChildViewById(rootView, id);
      if (dialogEt == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      CustomTextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      // Constructed only after all four children are non-null, which is what the @NonNull fields
      // rely on.
      return new DialogSavePresetBinding((LinearLayout) rootView, dialogBtnCancel, dialogBtnConfirm,
          dialogEt, dialogTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
