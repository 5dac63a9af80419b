/*
 * Settings screen for firmware update and for the user agreement and privacy policy texts. The
 * update row opens OtaActivity as a non-mandatory upgrade only when at most one device is
 * connected; otherwise it shows a custom toast instead. The two text rows open TextActivity, and
 * the isPolicy extra selects which document it loads.
 */
package com.vellenia.flylink.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.databinding.ActivityMessageBinding;
import com.vellenia.flylink.ui.ota.OtaActivity;

/**
 * 设置：固件升级、用户协议与隐私政策
 */
public class MessageActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityMessageBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    // The root is padded at the top by the status bar height so that the content sits below the
    // bar.
    binding.getRoot().setPadding(0, getStatusBarHeight(), 0, 0);

    binding.ivBack.setOnClickListener(v -> finish());

    binding.llOtaUpdate.setOnClickListener(v -> {
      // With zero or one connected device the upgrade proceeds; two or more connected devices
      // block it.
      if (Constant.connectedDevices.size() > 1) {
        //仅手机+1只设备
        toast(getString(R.string.app_ota_tip).replace("(", "").replace(")", ""));
        return;
      }
      Intent intent = new Intent(this, OtaActivity.class);
      intent.putExtra("isMandatoryUpgrade", false);
      startActivity(intent);
    });

    //用户协议
    binding.llUserAgreement.setOnClickListener(v -> {
      intentTextActivity(false);
    });
    //隐私政策
    binding.llPolicy.setOnClickListener(v -> {
      intentTextActivity(true);
    });

  }

  /**
   * 跳转到显示文本的界面
   *
   * @param isPolicy 是否为隐私政策
   */
  private void intentTextActivity(boolean isPolicy) {
    Intent intent = new Intent(this, TextActivity.class);
    intent.putExtra("isPolicy", isPolicy);
    startActivity(intent);
  }

  private void toast(String text) {
    // The toast layout is inflated without a parent, so its root layout params are not applied.
    View toastRoot = getLayoutInflater().inflate(R.layout.view_custom_toast, null);
    TextView message = toastRoot.findViewById(R.id.message);
    message.setText(text);
    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    Toast toast = new Toast(getApplicationContext());
    // The toast is anchored to the bottom of the screen and raised by 300 pixels.
    toast.setGravity(Gravity.BOTTOM, 0, 300);
    toast.setDuration(Toast.LENGTH_SHORT);//设置显示时间
    toast.setView(toastRoot);//添加视图文件
    toast.show();
  }

  private ActivityMessageBinding binding;
}
