/*
 * Binds the dialog_list layout, a LinearLayout root holding a close icon, a title and a
 * RecyclerView, to typed fields. Both inflate overloads route through bind, which requires each
 * child to exist and throws a NullPointerException naming the first missing id.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;
import com.vellenia.flylink.view.CustomTextView;

public final class DialogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dialogIvClose;

  /**
   * Refers to the root itself, not a child: bind casts rootView, so dialogLl and getRoot() are the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout dialogLl;

  @NonNull
  public final RecyclerView dialogRv;

  @NonNull
  public final CustomTextView dialogTvTitle;

  private DialogListBinding(@NonNull LinearLayout rootView, @NonNull ImageView dialogIvClose,
      @NonNull LinearLayout dialogLl, @NonNull RecyclerView dialogRv,
      @NonNull CustomTextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogIvClose = dialogIvClose;
    this.dialogLl = dialogLl;
    this.dialogRv = dialogRv;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. Attachment, when requested, happens through
    // addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.dialog_iv_close;
      ImageView dialogIvClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogIvClose == null) {
        break missingId;
      }

      // There is no lookup here, so id keeps R.id.dialog_iv_close. If the root is not a
      // LinearLayout, the cast throws ClassCastException rather than reaching the missing-id
      // report.
      LinearLayout dialogLl = (LinearLayout) rootView;

      id = R.id.dialog_rv;
      RecyclerView dialogRv = ViewBindings.findChildViewById(rootView, id);
      if (dialogRv == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      CustomTextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      return new DialogListBinding((LinearLayout) rootView, dialogIvClose, dialogLl, dialogRv,
          dialogTvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
