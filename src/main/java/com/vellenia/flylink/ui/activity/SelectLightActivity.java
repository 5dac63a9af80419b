/*
 * Shows the light-selection screen by inflating its layout binding, setting the binding's root as
 * the content view, and then calling initView.
 */
package com.vellenia.flylink.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vellenia.flylink.databinding.ActivitySelectLightBinding;
import com.vellenia.flylink.ui.adapter.LightAdapter;

/**
 * 选择灯光
 */
public class SelectLightActivity extends BaseActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivitySelectLightBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    initView();
  }

  private void initView() {


  }

  /**
   * Assigned in onCreate before initView runs.
   */
  private ActivitySelectLightBinding binding;
  LightAdapter adapter;
}
