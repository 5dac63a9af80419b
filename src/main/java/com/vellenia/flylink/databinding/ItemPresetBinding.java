/*
 * Binds the preset list item layout. The close image and the title text are found by id under the
 * root, and the root LinearLayout itself is kept as itemLl. inflate builds the tree and hands it
 * to bind, which returns only when both lookups succeed and otherwise throws, naming the missing
 * id.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class ItemPresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageFilterView itemIvClose;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout itemLl;

  @NonNull
  public final TextView itemTvTitle;

  private ItemPresetBinding(@NonNull LinearLayout rootView, @NonNull ImageFilterView itemIvClose,
      @NonNull LinearLayout itemLl, @NonNull TextView itemTvTitle) {
    this.rootView = rootView;
    this.itemIvClose = itemIvClose;
    this.itemLl = itemLl;
    this.itemTvTitle = itemTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresetBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    // id holds the id of the lookup that just ran, so a break leaves it naming the child that
    // returned null.
    missingId: {
      id = R.id.item_iv_close;
      ImageFilterView itemIvClose = ViewBindings.findChildViewById(rootView, id);
      if (itemIvClose == null) {
        break missingId;
      }

      // Sits between the two lookups but uses no id. A root that is not a LinearLayout throws
      // ClassCastException here, after the close image has already been found.
      LinearLayout itemLl = (LinearLayout) rootView;

      id = R.id.item_tv_title;
      TextView itemTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTvTitle == null) {
        break missingId;
      }

      return new ItemPresetBinding((LinearLayout) rootView, itemIvClose, itemLl, itemTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
