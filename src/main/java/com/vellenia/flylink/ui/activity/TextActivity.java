/*
 * Displays either the privacy policy or the user agreement, chosen by the isPolicy flag. The flag
 * comes from the saved state when the activity is recreated and from the launching intent
 * otherwise, and onSaveInstanceState stores it again. onCreate sets up edge-to-edge insets and the
 * title, then requests the matching document in zh-CN from NetDataHtml. The success callback loads
 * the returned string into the WebView as a URL.
 */
package com.vellenia.flylink.ui.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.JsonElement;
import com.vellenia.flylink.R;
import com.vellenia.flylink.databinding.ActivityTextBinding;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataHtml;
import com.vellenia.net.bean.ReBean;

/**
 * 显示文本的界面
 */
public class TextActivity extends BaseActivity {

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the flag so that a recreated activity shows the same document as before.
    outState.putBoolean("isPolicy", isPolicy);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    binding = ActivityTextBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    //设置沉浸式
    ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
      // In edge-to-edge mode the system bars are drawn over the content, so the root is padded by
      // their insets.
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return insets;
    });

    // Saved state takes priority over the intent, and a missing intent extra means the user
    // agreement.
    if (savedInstanceState != null)//手机横竖屏切换
      isPolicy = savedInstanceState.getBoolean("isPolicy");
    else isPolicy = getIntent().getBooleanExtra("isPolicy", false);

    binding.ivBack.setOnClickListener(v -> finish());
    binding.tvTitle.setText(isPolicy ? R.string.app_policy : R.string.app_user_agreement);
    NetDataHtml netDataHtml = new NetDataHtml();
    AbsRequestBack<JsonElement> absRequestBack = new AbsRequestBack<JsonElement>() {
      @Override
      public void requestSuccessBack(JsonElement data) {
        super.requestSuccessBack(data);
        Log.i("协议", "网络获取的内容: " + data);
        // A null payload leaves the WebView empty; otherwise the string from ReBean.getString is
        // loaded as a URL.
        if (data != null) binding.webview.loadUrl(ReBean.getString(data));
      }
    };

    // The language is fixed to zh-CN regardless of the device locale.
    if (isPolicy) netDataHtml.getPrivacyPolicy("zh-CN", absRequestBack);
    else netDataHtml.getProtocol("zh-CN", absRequestBack);
  }

  private ActivityTextBinding binding;
  private boolean isPolicy;
}
