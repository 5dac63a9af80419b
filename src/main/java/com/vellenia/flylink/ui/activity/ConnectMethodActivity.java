/*
 * Shows the connect-method screen by inflating its layout binding, making the binding's root the
 * content view, and then calling initView.
 */
package com.vellenia.flylink.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vellenia.flylink.databinding.ActivityConnectMethodBinding;

/**
 * 连接方式
 */
public class ConnectMethodActivity extends BaseActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityConnectMethodBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    initView();
  }

  private void initView() {

  }

  /**
   * Assigned in onCreate before initView runs.
   */
  private ActivityConnectMethodBinding binding;
}
