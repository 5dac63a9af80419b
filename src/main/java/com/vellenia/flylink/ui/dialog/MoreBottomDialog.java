/*
 * Shows a bottom sheet of actions for either a group or a single device, chosen by the
 * isEditDevice flag passed to the constructor. The constructor wires up the rows and then shows
 * the sheet right away. Each row only calls back into BottomMoreDialogHandler, and closing the
 * sheet is left to the caller through dismiss().
 */
package com.vellenia.flylink.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vellenia.flylink.R;
import com.vellenia.flylink.databinding.DialogGroupMoreBinding;

/**
 * 更多编组设置弹框
 */

public class MoreBottomDialog {
    private Context mContext;

    private DialogGroupMoreBinding binding;

    private boolean isEditDevice;
    private BottomMoreDialogHandler handler;
    private BottomSheetDialog dialog;

    public interface BottomMoreDialogHandler {
        void rename();

        void editGroupList();

        void delGroup();

        void cancel();

    }

    public MoreBottomDialog(Context context, boolean isEditDevice, BottomMoreDialogHandler bottomMoreDialogHandler) {
        this.mContext = context;
        this.isEditDevice = isEditDevice;
        this.handler = bottomMoreDialogHandler;
        binding = DialogGroupMoreBinding.inflate(LayoutInflater.from(context)) ;
        initView();
        initDialog();

    }


    private void initView() {
        // In device mode the edit row is hidden and gets no listener, and the delete row is
        // relabelled as disconnect but still calls delGroup().
        if (isEditDevice){
            binding.dialogTvTitle.setText(R.string.device_detail);
            binding.dialogTvEdit.setVisibility(View.GONE);
            binding.dialogTvDel.setText(R.string.disconnect_device);
        } else {
            binding.dialogTvTitle.setText(R.string.group_detail);
            binding.dialogTvEdit.setOnClickListener(v -> handler.editGroupList());
            binding.dialogTvDel.setText(R.string.del_group);
        }
        binding.dialogTvRename.setOnClickListener(v -> handler.rename());
        binding.dialogTvDel.setOnClickListener(v -> handler.delGroup());
        binding.dialogBtnCancel.setOnClickListener(v -> handler.cancel());
    }

    private void initDialog(){
        dialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        dialog.setContentView(binding.getRoot());

        // BottomSheetDialog places the content inside its own container, so the parent exists only
        // after setContentView has run. The padding of 30 is in pixels.
        ViewGroup parent = (ViewGroup) binding.getRoot().getParent();

        if (parent != null) {
            parent.setPadding(30,30,30,30);
        }

        dialog.setCanceledOnTouchOutside(false);
        // With dragging and outside taps both disabled, the sheet cannot be swiped or tapped away,
        // so the buttons are the way out.
        dialog.getBehavior().setDraggable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
