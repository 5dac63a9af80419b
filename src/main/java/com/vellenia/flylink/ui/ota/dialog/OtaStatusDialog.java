/*
 * Non-cancelable bottom dialog that reports the result of an upgrade: a message, an icon whose
 * selected state follows mStatus, and a tip shown only when mStatus is true. Values set before the
 * view exists are cached in fields, and initView applies them. The confirm button runs the
 * optional listener and then dismisses. isShowing is a flag kept by the overridden show and
 * dismiss.
 */
package com.vellenia.flylink.ui.ota.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vellenia.flylink.R;

public class OtaStatusDialog extends DialogFragment {
    // 升级状态
    private ImageView mIvUpgradeStatusIcon;
    private TextView mTvUpgradeStatus;
    private TextView mTvSure;
    private String mStatusMsg;
    private boolean mStatus;
    /**
     * Reflects only calls to this class's show and dismiss, not other ways the fragment can be
     * closed.
     */
    private boolean isShowing;
    private OnClickListener mOnClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ota_status, null, false);
        initView(view);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 30);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparent);
        setCancelable(false);
        return dialog;
    }

    private void initView(View view) {
        mIvUpgradeStatusIcon = view.findViewById(R.id.iv_upgrade_status_icon);
        mTvUpgradeStatus = view.findViewById(R.id.tv_upgrade_status);
        tvTip = view.findViewById(R.id.tv_tip);
        mTvSure = view.findViewById(R.id.tv_sure);
        // The listener runs before the dismiss, so it still sees the dialog as showing.
        mTvSure.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClickListener();
            }
            dismiss();
        });
        mTvUpgradeStatus.setText(mStatusMsg);
        // The icon's selected state carries mStatus, so a selector drawable can switch the image.
        mIvUpgradeStatusIcon.setSelected(mStatus);
        // The tip is shown only for a true status.
        tvTip.setVisibility(mStatus ? View.VISIBLE : View.GONE);
    }

    private TextView tvTip;


    /**
     * The text is applied at once when the view exists; otherwise initView picks it up.
     */
    public void setStatusMsg(String statusMsg) {
        this.mStatusMsg = statusMsg;
        if (mTvUpgradeStatus != null) {
            mTvUpgradeStatus.setText(statusMsg);
        }
    }

    /**
     * Only stored; the icon and tip reflect it only when the view is next built.
     */
    public void setStatusResId(boolean status) {
        this.mStatus = status;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Set before super.show so that callers checking isShowing right after see true.
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClickListener();
    }
}
