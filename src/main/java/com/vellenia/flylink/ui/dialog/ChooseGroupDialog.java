/*
 * Shows a centered, width-limited dialog listing groups so the user can pick one to add to. The
 * constructor inflates the shared list layout, fills in the title and the list, then builds and
 * shows the dialog at once, so callers never call a separate show method. Picks and closing are
 * reported only through ChooseGroupHandler. The dialog never closes itself, so the caller decides
 * when to call dismiss().
 */
package com.vellenia.flylink.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.databinding.DialogListBinding;
import com.vellenia.flylink.ui.adapter.ChooseGroupAdapter;
import com.vellenia.flylink.utils.DialogUtils;

import java.util.List;

/**
 * 添加至编组选择弹框
 */
public class ChooseGroupDialog {
    private final Context mContext;
    private Dialog dialog;

    private final DialogListBinding binding;

    private final ChooseGroupHandler handler;
    public interface ChooseGroupHandler {
        void chooseGroup(GroupInfoBean groupInfoBean);
        void cancel();
    }

    public ChooseGroupDialog(Context context, List<GroupInfoBean> list, ChooseGroupHandler chooseGroupHandler) {
        this.mContext = context;
        this.handler = chooseGroupHandler;
        this.binding = DialogListBinding.inflate(LayoutInflater.from(context)) ;
        initView(list);
        initDialog();
    }

    private void initView(List<GroupInfoBean> list) {
        binding.dialogTvTitle.setText(R.string.add_group);
        binding.dialogLl.setBackgroundResource(R.drawable.shape_w_10r);
        // The close icon only notifies the handler, and the dialog stays up until the caller calls
        // dismiss().
        binding.dialogIvClose.setOnClickListener(v -> handler.cancel());
        // Each row tap is forwarded straight to chooseGroup, and the list is handed to the adapter
        // as it was given.
        ChooseGroupAdapter adapter = new ChooseGroupAdapter(mContext, list, handler::chooseGroup);
        binding.dialogRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        binding.dialogRv.setAdapter(adapter);
    }


    private void initDialog(){
        dialog = new Dialog(mContext);
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.setW(dialog, 0.7);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
