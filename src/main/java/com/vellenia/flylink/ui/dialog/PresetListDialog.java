/*
 * Shows a centered dialog listing the saved presets, so the user can pick one or remove entries.
 * The preset list is read from SPUtils once, when the dialog is built, and no method reloads it,
 * so later changes appear only in a newly created dialog. The adapter's two callbacks are
 * forwarded unchanged to PresetListHandler. The dialog never dismisses itself, and the caller
 * closes it with dismiss().
 */
package com.vellenia.flylink.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.PresetInfoBean;
import com.vellenia.flylink.databinding.DialogListBinding;
import com.vellenia.flylink.ui.adapter.PresetAdapter;
import com.vellenia.flylink.utils.DialogUtils;
import com.vellenia.flylink.utils.SPUtils;

import java.util.List;

public class PresetListDialog {
    private final Context mContext;
    private Dialog dialog;

    private final DialogListBinding binding;

    private final PresetListHandler handler;

    public interface PresetListHandler{
        void choosePreset(PresetInfoBean presetBean);
        void delPreset(List<PresetInfoBean> presetList);
        void cancel();
    }

    public PresetListDialog(Context context,PresetListHandler handler) {
        this.mContext = context;
        this.handler = handler;
        this.binding = DialogListBinding.inflate(LayoutInflater.from(context)) ;
        initView();
        initDialog();
    }


    private void initView() {
        binding.dialogTvTitle.setText(R.string.preset);
        binding.dialogLl.setBackgroundResource(R.drawable.shape_w_10r);
        binding.dialogIvClose.setOnClickListener(v -> handler.cancel());
        // delPreset receives exactly the list the adapter supplies, and this class does not write
        // that list back to SPUtils.
        PresetAdapter adapter = new PresetAdapter(mContext, SPUtils.getPresetList(), new PresetAdapter.PresetClick() {
            @Override
            public void getPresetData(PresetInfoBean presetBean) {
                handler.choosePreset(presetBean);
            }

            @Override
            public void removePreset(List<PresetInfoBean> list) {
                handler.delPreset(list);
            }
        });
        binding.dialogRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        binding.dialogRv.setAdapter(adapter);
    }


    private void initDialog(){
        dialog = new Dialog(mContext);
        dialog.setContentView(binding.getRoot());
        // Outside touches are ignored, so the dialog closes only when the caller calls dismiss(),
        // for example from its handler after the close icon or a row is tapped.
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
