/*
 * Non-cancelable dialog pinned to the bottom of the screen that shows a disabled seek bar and a
 * percentage text for either verifying or upgrading files. setProgress may be called before or
 * after the view exists. The value is cached in progress, and initView applies it when the dialog
 * is created, always with the verifying text.
 */
package com.vellenia.flylink.ui.ota.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellenia.flylink.R;

public class OtaFileCheckProgressDialog extends DialogFragment {
    private SeekBar mSeekBar;
    private TextView mProgress;
    /**
     * Cached so that a value set before onCreateDialog still shows once the view is built.
     */
    private int progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ota_file_check_progress, null, false);
        initView(view);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The 30 px bottom padding keeps the dialog off the screen edge.
        window.getDecorView().setPadding(0, 0, 0, 30);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The window is 90% of the screen width and 30% of its height; a 1080x2400 screen gives
        // 972x720 px.
        params.width = (int) (displayMetrics.widthPixels * 0.9);
        params.height = (int) (0.3f * displayMetrics.heightPixels);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparent);
        setCancelable(false);
        return dialog;
    }

    private void initView(View view) {
        mProgress = view.findViewById(R.id.tv_progress_value);
        mSeekBar = view.findViewById(R.id.tv_ota_progress);
        // Disabled so the user cannot drag the bar; only setProgress moves it.
        mSeekBar.setEnabled(false);
        mSeekBar.setProgress(progress);
        String string = String.format(getResources().getString(R.string.verifying_files), progress);
        mProgress.setText(string);
    }

    /**
     * isVerifying picks the verifying or the upgrade text; both format strings take the integer
     * progress.
     */
    public void setProgress(boolean isVerifying, int progress) {
        this.progress = progress;
        if (mSeekBar != null) {
            mSeekBar.setProgress(progress);
        }
        if (mProgress != null) {
            String value;
            if (isVerifying) {
                value = String.format(getResources().getString(R.string.verifying_files), progress);
            } else {
                value = String.format(getResources().getString(R.string.upgrade_files), progress);
            }
            mProgress.setText(value);
        }
    }
}
