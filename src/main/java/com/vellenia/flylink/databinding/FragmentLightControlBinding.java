/*
 * Binds the light-control screen layout to typed references, so callers reach its seek bars,
 * colour pickers, lists and value labels without repeated lookups. Callers get an instance only
 * through inflate or bind. inflate builds the view tree from the layout resource and hands its
 * root to bind. bind looks up every required child by id and passes them all to the private
 * constructor. If any child is missing, bind throws instead of returning a partial binding, so
 * each public field of a returned instance refers to a view inside the tree returned by getRoot.
 */
package com.vellenia.flylink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellenia.flylink.R;
import com.vellenia.flylink.view.CircleSeekView;
import com.vellenia.flylink.view.CustomTextView2;
import com.vellenia.flylink.view.HaloColorPicker;
import com.vellenia.flylink.view.HaloColorPicker2;

public final class FragmentLightControlBinding implements ViewBinding {
  /**
   * Outermost view of the inflated tree, returned by getRoot. bind casts the given root to
   * LinearLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar brightnessSeekbar;

  @NonNull
  public final CircleSeekView circleSeekview;

  @NonNull
  public final LinearLayout colorTemp;

  @NonNull
  public final SeekBar gmSeekbar;

  @NonNull
  public final HaloColorPicker haloColorPicker;

  @NonNull
  public final HaloColorPicker2 haloColorPicker2;

  @NonNull
  public final ImageView ivList;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final LinearLayout llColorTemp;

  @NonNull
  public final LinearLayout llColorWheel;

  /**
   * Same object as the root view, not a separate child: bind takes it by casting the root rather
   * than by an id lookup.
   */
  @NonNull
  public final LinearLayout llFragment;

  @NonNull
  public final LinearLayout llGm;

  @NonNull
  public final LinearLayout llMultipleLight;

  @NonNull
  public final LinearLayout llSingleLight;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final LinearLayout llTvGm;

  @NonNull
  public final RecyclerView rcv;

  @NonNull
  public final RelativeLayout rlColorTemp;

  @NonNull
  public final RelativeLayout rlColorWheel;

  @NonNull
  public final LinearLayout rlMultipleLight;

  @NonNull
  public final RecyclerView rvLightChoose;

  @NonNull
  public final SeekBar sbColorTemp;

  @NonNull
  public final SeekBar speedSeekbar;

  @NonNull
  public final TextView tempChoose3200;

  @NonNull
  public final TextView tempChoose5600;

  @NonNull
  public final TextView tempChoose6500;

  @NonNull
  public final CustomTextView2 tvBrightnessValue;

  @NonNull
  public final CustomTextView2 tvColorTempVal;

  @NonNull
  public final CustomTextView2 tvGmValue;

  @NonNull
  public final CustomTextView2 tvHueValue;

  @NonNull
  public final CustomTextView2 tvSaturationValue;

  @NonNull
  public final CustomTextView2 tvSpeedValue;

  @NonNull
  public final CustomTextView2 tvValue;

  @NonNull
  public final View viewSemicircle;

  /**
   * Only bind calls this, and only after checking each lookup result, so no argument arrives as
   * null; the constructor just stores the references and does no lookups of its own.
   */
  private FragmentLightControlBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar brightnessSeekbar, @NonNull CircleSeekView circleSeekview,
      @NonNull LinearLayout colorTemp, @NonNull SeekBar gmSeekbar,
      @NonNull HaloColorPicker haloColorPicker, @NonNull HaloColorPicker2 haloColorPicker2,
      @NonNull ImageView ivList, @NonNull ImageView ivSave, @NonNull LinearLayout llColorTemp,
      @NonNull LinearLayout llColorWheel, @NonNull LinearLayout llFragment,
      @NonNull LinearLayout llGm, @NonNull LinearLayout llMultipleLight,
      @NonNull LinearLayout llSingleLight, @NonNull LinearLayout llTitle,
      @NonNull LinearLayout llTvGm, @NonNull RecyclerView rcv, @NonNull RelativeLayout rlColorTemp,
      @NonNull RelativeLayout rlColorWheel, @NonNull LinearLayout rlMultipleLight,
      @NonNull RecyclerView rvLightChoose, @NonNull SeekBar sbColorTemp,
      @NonNull SeekBar speedSeekbar, @NonNull TextView tempChoose3200,
      @NonNull TextView tempChoose5600, @NonNull TextView tempChoose6500,
      @NonNull CustomTextView2 tvBrightnessValue, @NonNull CustomTextView2 tvColorTempVal,
      @NonNull CustomTextView2 tvGmValue, @NonNull CustomTextView2 tvHueValue,
      @NonNull CustomTextView2 tvSaturationValue, @NonNull CustomTextView2 tvSpeedValue,
      @NonNull CustomTextView2 tvValue, @NonNull View viewSemicircle) {
    this.rootView = rootView;
    this.brightnessSeekbar = brightnessSeekbar;
    this.circleSeekview = circleSeekview;
    this.colorTemp = colorTemp;
    this.gmSeekbar = gmSeekbar;
    this.haloColorPicker = haloColorPicker;
    this.haloColorPicker2 = haloColorPicker2;
    this.ivList = ivList;
    this.ivSave = ivSave;
    this.llColorTemp = llColorTemp;
    this.llColorWheel = llColorWheel;
    this.llFragment = llFragment;
    this.llGm = llGm;
    this.llMultipleLight = llMultipleLight;
    this.llSingleLight = llSingleLight;
    this.llTitle = llTitle;
    this.llTvGm = llTvGm;
    this.rcv = rcv;
    this.rlColorTemp = rlColorTemp;
    this.rlColorWheel = rlColorWheel;
    this.rlMultipleLight = rlMultipleLight;
    this.rvLightChoose = rvLightChoose;
    this.sbColorTemp = sbColorTemp;
    this.speedSeekbar = speedSeekbar;
    this.tempChoose3200 = tempChoose3200;
    this.tempChoose5600 = tempChoose5600;
    this.tempChoose6500 = tempChoose6500;
    this.tvBrightnessValue = tvBrightnessValue;
    this.tvColorTempVal = tvColorTempVal;
    this.tvGmValue = tvGmValue;
    this.tvHueValue = tvHueValue;
    this.tvSaturationValue = tvSaturationValue;
    this.tvSpeedValue = tvSpeedValue;
    this.tvValue = tvValue;
    this.viewSemicircle = viewSemicircle;
  }

  /**
   * Returns the root stored at construction, which is the same LinearLayout as llFragment.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the root gets no layout params from a parent and
   * is left for the caller to add to a hierarchy.
   */
  @NonNull
  public static FragmentLightControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is
   * dereferenced to add the root. With a parent but attachToParent false, the parent only shapes
   * the root's layout params during inflation.
   */
  @NonNull
  public static FragmentLightControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot, so inflate returns the layout's own root rather than the
    // parent; bind needs that root to search for the children, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.fragment_light_control, parent, false);
    if (attachToParent) {
      // The root already carries layout params built from the parent during inflation, so addView
      // keeps them and appends the root after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that already holds this layout, such as one inflated elsewhere. The
   * view passed in must be the layout's root LinearLayout, not a parent it was added to, because
   * the children are searched for below it.
   */
  @NonNull
  public static FragmentLightControlBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    // Each step stores the next id in id before the lookup. When a lookup returns null and breaks
    // out of this labelled block, id therefore still names the view that was missing. Only the
    // path where every lookup succeeds returns from inside the block.
    missingId: {
      // Lookups run in a fixed order and stop at the first null. If several children are missing,
      // only the first one in this order is reported; for example, a missing brightness_seekbar
      // hides any later gaps.
      id = R.id.brightness_seekbar;
      SeekBar brightnessSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSeekbar == null) {
        break missingId;
      }

      id = R.id.circleSeekview;
      CircleSeekView circleSeekview = ViewBindings.findChildViewById(rootView, id);
      if (circleSeekview == null) {
        break missingId;
      }

      id = R.id.color_temp;
      LinearLayout colorTemp = ViewBindings.findChildViewById(rootView, id);
      if (colorTemp == null) {
        break missingId;
      }

      id = R.id.gm_seekbar;
      SeekBar gmSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (gmSeekbar == null) {
        break missingId;
      }

      id = R.id.haloColorPicker;
      // The found view is assigned to its declared type. A child that exists but has another class
      // does not break out; it fails with ClassCastException instead of the missing-id message.
      HaloColorPicker haloColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (haloColorPicker == null) {
        break missingId;
      }

      id = R.id.haloColorPicker2;
      HaloColorPicker2 haloColorPicker2 = ViewBindings.findChildViewById(rootView, id);
      if (haloColorPicker2 == null) {
        break missingId;
      }

      id = R.id.iv_list;
      ImageView ivList = ViewBindings.findChildViewById(rootView, id);
      if (ivList == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.ll_color_temp;
      LinearLayout llColorTemp = ViewBindings.findChildViewById(rootView, id);
      if (llColorTemp == null) {
        break missingId;
      }

      id = R.id.ll_color_wheel;
      LinearLayout llColorWheel = ViewBindings.findChildViewById(rootView, id);
      if (llColorWheel == null) {
        break missingId;
      }

      // The root itself serves as this field. No lookup is made, so this step cannot reach the
      // missing-id path, and a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout llFragment = (LinearLayout) rootView;

      id = R.id.ll_gm;
      LinearLayout llGm = ViewBindings.findChildViewById(rootView, id);
      if (llGm == null) {
        break missingId;
      }

      id = R.id.ll_multiple_light;
      LinearLayout llMultipleLight = ViewBindings.findChildViewById(rootView, id);
      if (llMultipleLight == null) {
        break missingId;
      }

      id = R.id.ll_single_light;
      LinearLayout llSingleLight = ViewBindings.findChildViewById(rootView, id);
      if (llSingleLight == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.ll_tv_gm;
      LinearLayout llTvGm = ViewBindings.findChildViewById(rootView, id);
      if (llTvGm == null) {
        break missingId;
      }

      id = R.id.rcv;
      RecyclerView rcv = ViewBindings.findChildViewById(rootView, id);
      if (rcv == null) {
        break missingId;
      }

      id = R.id.rl_color_temp;
      RelativeLayout rlColorTemp = ViewBindings.findChildViewById(rootView, id);
      if (rlColorTemp == null) {
        break missingId;
      }

      id = R.id.rl_color_wheel;
      RelativeLayout rlColorWheel = ViewBindings.findChildViewById(rootView, id);
      if (rlColorWheel == null) {
        break missingId;
      }

      id = R.id.rl_multiple_light;
      LinearLayout rlMultipleLight = ViewBindings.findChildViewById(rootView, id);
      if (rlMultipleLight == null) {
        break missingId;
      }

      id = R.id.rv_light_choose;
      RecyclerView rvLightChoose = ViewBindings.findChildViewById(rootView, id);
      if (rvLightChoose == null) {
        break missingId;
      }

      id = R.id.sb_color_temp;
      SeekBar sbColorTemp = ViewBindings.findChildViewById(rootView, id);
      if (sbColorTemp == null) {
        break missingId;
      }

      id = R.id.speed_seekbar;
      SeekBar speedSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (speedSeekbar == null) {
        break missingId;
      }

      id = R.id.temp_choose_3200;
      TextView tempChoose3200 = ViewBindings.findChildViewById(rootView, id);
      if (tempChoose3200 == null) {
        break missingId;
      }

      id = R.id.temp_choose_5600;
      TextView tempChoose5600 = ViewBindings.findChildViewById(rootView, id);
      if (tempChoose5600 == null) {
        break missingId;
      }

      id = R.id.temp_choose_6500;
      TextView tempChoose6500 = ViewBindings.findChildViewById(rootView, id);
      if (tempChoose6500 == null) {
        break missingId;
      }

      id = R.id.tv_brightness_value;
      CustomTextView2 tvBrightnessValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightnessValue == null) {
        break missingId;
      }

      id = R.id.tv_color_temp_val;
      CustomTextView2 tvColorTempVal = ViewBindings.findChildViewById(rootView, id);
      if (tvColorTempVal == null) {
        break missingId;
      }

      id = R.id.tv_gm_value;
      CustomTextView2 tvGmValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGmValue == null) {
        break missingId;
      }

      id = R.id.tv_hue_value;
      CustomTextView2 tvHueValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHueValue == null) {
        break missingId;
      }

      id = R.id.tv_saturation_value;
      CustomTextView2 tvSaturationValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSaturationValue == null) {
        break missingId;
      }

      id = R.id.tv_speed_value;
      CustomTextView2 tvSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedValue == null) {
        break missingId;
      }

      id = R.id.tv_value;
      CustomTextView2 tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.view_semicircle;
      // Declared as a plain View, so any widget class with this id satisfies the lookup; only its
      // absence breaks out.
      View viewSemicircle = ViewBindings.findChildViewById(rootView, id);
      if (viewSemicircle == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The same cast root is passed both as
      // rootView and, through llFragment, as a public field.
      return new FragmentLightControlBinding((LinearLayout) rootView, brightnessSeekbar,
          circleSeekview, colorTemp, gmSeekbar, haloColorPicker, haloColorPicker2, ivList, ivSave,
          llColorTemp, llColorWheel, llFragment, llGm, llMultipleLight, llSingleLight, llTitle,
          llTvGm, rcv, rlColorTemp, rlColorWheel, rlMultipleLight, rvLightChoose, sbColorTemp,
          speedSeekbar, tempChoose3200, tempChoose5600, tempChoose6500, tvBrightnessValue,
          tvColorTempVal, tvGmValue, tvHueValue, tvSaturationValue, tvSpeedValue, tvValue,
          viewSemicircle);
    }
    // getResourceName turns the stored id into its full resource name, including package and type,
    // so the message identifies exactly which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, and no binding is returned, so callers never
    // receive a half-filled instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
