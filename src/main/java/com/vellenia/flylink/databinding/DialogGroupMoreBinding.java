/*
 * Holds typed references to the views of the dialog_group_more layout: a LinearLayout root with a
 * title and four text views. inflate creates the layout and passes it to bind, and bind can also
 * be called on a view inflated elsewhere. bind looks up the five children in a fixed order and
 * stops at the first one missing.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;
import com.vellenia.flylink.view.CustomTextView;

public final class DialogGroupMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final TextView dialogTvDel;

  @NonNull
  public final TextView dialogTvEdit;

  @NonNull
  public final TextView dialogTvRename;

  @NonNull
  public final CustomTextView dialogTvTitle;

  private DialogGroupMoreBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogBtnCancel, @NonNull TextView dialogTvDel,
      @NonNull TextView dialogTvEdit, @NonNull TextView dialogTvRename,
      @NonNull CustomTextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogTvDel = dialogTvDel;
    this.dialogTvEdit = dialogTvEdit;
    this.dialogTvRename = dialogTvRename;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_group_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupMoreBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Because id is reassigned before each lookup, it always holds the id that failed. If
    // dialog_btn_cancel and dialog_tv_del are found but dialog_tv_edit is not, the break leaves id
    // equal to R.id.dialog_tv_edit and the message names that resource. Later views are not
    // checked, so only the first missing one is reported.
    missingId: {
      id = R.id.dialog_btn_cancel;
      TextView dialogBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnCancel == null) {
        break missingId;
      }

      id = R.id.dialog_tv_del;
      TextView dialogTvDel = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvDel == null) {
        break missingId;
      }

      id = R.id.dialog_tv_edit;
      TextView dialogTvEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvEdit == null) {
        break missingId;
      }

      id = R.id.dialog_tv_rename;
      TextView dialogTvRename = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvRename == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      CustomTextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a LinearLayout, and it runs
      // only after all five children were found.
      return new DialogGroupMoreBinding((LinearLayout) rootView, dialogBtnCancel, dialogTvDel,
          dialogTvEdit, dialogTvRename, dialogTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
