/*
 * Binds the group list item layout. Its root ConstraintLayout doubles as itemCl, and the
 * more-icon, the inner LinearLayout and the title text are found by id. inflate builds the tree
 * and passes its root to bind. bind either returns a binding with all four views set or throws,
 * naming the first child it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;

public final class ItemGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the private root: both getRoot and this field return the ConstraintLayout
   * passed to bind.
   */
  @NonNull
  public final ConstraintLayout itemCl;

  @NonNull
  public final ImageView itemIvMore;

  @NonNull
  public final LinearLayout itemLl;

  @NonNull
  public final TextView itemTvTitle;

  private ItemGroupBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout itemCl,
      @NonNull ImageView itemIvMore, @NonNull LinearLayout itemLl,
      @NonNull TextView itemTvTitle) {
    this.rootView = rootView;
    this.itemCl = itemCl;
    this.itemIvMore = itemIvMore;
    this.itemLl = itemLl;
    this.itemTvTitle = itemTvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The cast happens before any id is stored, so a root of another type fails with
      // ClassCastException rather than with the missing-id message.
      ConstraintLayout itemCl = (ConstraintLayout) rootView;

      // Children are checked in the order more-icon, inner layout, title, and only the first
      // missing one is reported.
      id = R.id.item_iv_more;
      ImageView itemIvMore = ViewBindings.findChildViewById(rootView, id);
      if (itemIvMore == null) {
        break missingId;
      }

      id = R.id.item_ll;
      LinearLayout itemLl = ViewBindings.findChildViewById(rootView, id);
      if (itemLl == null) {
        break missingId;
      }

      id = R.id.item_tv_title;
      TextView itemTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTvTitle == null) {
        break missingId;
      }

      return new ItemGroupBinding((ConstraintLayout) rootView, itemCl, itemIvMore, itemLl,
          itemTvTitle);
    }
    // Reached only after a break, with id holding the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
