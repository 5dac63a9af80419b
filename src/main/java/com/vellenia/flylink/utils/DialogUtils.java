/*
 * Builds and sizes modal dialogs: a titled text-entry dialog that reports its input through a
 * DialogUtil.DialogCallback, and a bare loading dialog shown from any layout. Sizing goes through
 * setWH, which scales the window's layout params by fractions of the screen size taken from
 * DisplayUtils. setW is the width-only shortcut that the edit dialog itself uses. Callers own the
 * returned loading dialog and must dismiss it.
 */
package com.vellenia.flylink.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenia.flylink.R;
import com.vellenia.util.dialog.DialogUtil;

public class DialogUtils {
    /**
     * 显示编辑对话框
     *
     * @param title 对话框标题
     */
    public static void showEditDialog(Context context, String title, DialogUtil.DialogCallback<String> dialogCallback) {
        // Passes null as the preset text, so the input field starts with whatever the layout
        // defines.
        showEditDialog(context, title,null,  dialogCallback);
    }
    /**
     * 显示编辑对话框
     *
     * @param title 对话框标题
     */
    public static void showEditDialog(Context context, String title, String editShow, DialogUtil.DialogCallback<String> dialogCallback) {
        Dialog savePresetDialog = new Dialog(context);
        View savePresetView = View.inflate(context, R.layout.dialog_save_preset, null);
        TextView titleTv = savePresetView.findViewById(R.id.dialog_tv_title);
        titleTv.setText(title);

        EditText  editText = savePresetView.findViewById(R.id.dialog_et);
        // Null and empty both leave the field's layout-defined content in place.
        if (editShow != null && !editShow.isEmpty()) {
            editText.setText(editShow);
        }

        savePresetView.findViewById(R.id.dialog_btn_cancel).setOnClickListener(v -> {
            savePresetDialog.dismiss();
            // Cancel always hands the callback an empty string, never the text typed so far.
            dialogCallback.cancel("");
        });
        savePresetView.findViewById(R.id.dialog_btn_confirm).setOnClickListener(v -> {
            String text = editText.getText().toString();
            // An empty entry keeps the dialog open and fires no callback; only non-empty text
            // dismisses it and reaches suerBack.
            if (text.isEmpty()) {
                Log.i("DialogUtils", "保存标题为空");
                return;
            }
            savePresetDialog.dismiss();
            dialogCallback.suerBack(text);
        });
        savePresetDialog.setContentView(savePresetView);
        // Outside taps are ignored so that input normally ends through the two buttons; the back
        // key is not blocked here, and cancelling that way runs neither callback.
        savePresetDialog.setCanceledOnTouchOutside(false);
        // Width becomes 70% of the screen, e.g. 756 px on a 1080-px-wide display; height stays as
        // the layout wraps it.
        setW(savePresetDialog, 0.7);
        savePresetDialog.show();

    }

    /**
     * loading框，使用方式：
     * @return 需要手动调用 dialog.dismiss()来关闭
     * 需要大小要自行调用（setWH 或 setW）
     */
    public static Dialog showLoadingDialog(Context context, int layoutId) {
        View view = View.inflate(context, layoutId, null);
        Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // The window is configured before show() so the loading layout appears centred on a
        // transparent background instead of the default dialog frame.
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * 设置dialog占用屏幕的宽高比 0-1.0 设置-1代表不修改该项
     * @param dialog
     * @param wPercent
     * @param hPercent
     */
    public static void setWH(Dialog dialog, double wPercent, double hPercent) {
        Window dialogWindow = dialog.getWindow();
        // Without a window there is nothing to size, so the call does nothing.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -1 is the sentinel for leaving that dimension as is; any other value is a screen
        // fraction truncated to whole pixels, e.g. 0.5 of a 2340-px height gives 1170.
        if (wPercent != -1) {
            lp.width = (int) (DisplayUtils.getScreenWidth() * wPercent);
        }
        if (hPercent != -1) {
            lp.height = (int) (DisplayUtils.getScreenHeight() * hPercent);
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设置dialog占用屏幕的宽高比 高度自适应
     * @param dialog
     * @param wPercent
     */
    public static void setW(Dialog dialog, double wPercent) {
        setWH(dialog, wPercent, -1);
    }
}
