/*
 * Shows a bottom sheet listing scanned devices and lets the user connect or disconnect each one.
 * The constructor builds the list and shows the sheet. After that, the owner pushes updates
 * through refreshScanList for the whole list and through refreshDeviceState for one device's
 * connection state, and both do nothing if no adapter exists. The same BottomSheetDialog instance
 * is kept across dismiss and reshow, so calling refreshScanList with isShow true brings it back
 * with its current list. The close icon dismisses the sheet itself before it notifies the handler.
 */
package com.vellenia.flylink.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.databinding.DialogListBinding;
import com.vellenia.flylink.ui.adapter.ScanDevicesAdapter;

import java.util.List;

/**
 * 扫描设备列表底部弹框
 */

public class ScanDeviceBottomDialog {
    private Context mContext;
    private BottomSheetDialog dialog;
    private DialogListBinding binding;
    private ScanDevicesAdapter adapter;
    private ScanDeviceBottomHandler handler;
    private List<DeviceInfoBean> list;

    public interface ScanDeviceBottomHandler {
        void connectedDevice(DeviceInfoBean deviceInfoBean);
        void disconnectDevice(String macAddress);
        void cancel();
    }


    public ScanDeviceBottomDialog(Context context, List<DeviceInfoBean> list, ScanDeviceBottomHandler scanDeviceBottomHandler) {
        this.mContext = context;
        this.list = list;
        this.handler = scanDeviceBottomHandler;
        binding = DialogListBinding.inflate(LayoutInflater.from(context)) ;
        initView();
        initDialog();

    }

    private void initView() {
        binding.dialogTvTitle.setText(R.string.scan_title);
        binding.dialogLl.setBackgroundResource(R.drawable.shape_bottom_sheet_bg);
        binding.dialogIvClose.setOnClickListener(v -> {
            dismiss();
            handler.cancel();
        });
        setScanRv();

    }

    private void setScanRv() {
        // The null check makes this a one-time setup, so the adapter and layout manager are
        // attached only once.
        if (adapter == null) {
            adapter = new ScanDevicesAdapter(mContext, list, new ScanDevicesAdapter.DeviceClick() {
                @Override
                public void connect(DeviceInfoBean deviceInfoBean) {
                    handler.connectedDevice(deviceInfoBean);
                }

                @Override
                public void disconnect(DeviceInfoBean deviceInfoBean) {
                    // Disconnects hand on only the MAC address, while connects pass the whole
                    // bean.
                    handler.disconnectDevice(deviceInfoBean.getMacAddress());
                }
            });
            binding.dialogRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            binding.dialogRv.setAdapter(adapter);

        }
    }

    public void refreshScanList(List<DeviceInfoBean> list, boolean isShow) {
        if (adapter == null) {
            return;
        }
        adapter.setList(list);
        // notifyDataSetChanged rebinds every row, since no per-item change is tracked here.
        adapter.notifyDataSetChanged();
        if (isShow) {
            // The sheet is shown again only if it is hidden, so repeated refreshes while it is
            // visible do not call show a second time.
            if (dialog != null && !dialog.isShowing()) {
                this.dialog.show();
            }

        }
    }

    public void refreshDeviceState(String macAddress, boolean connected) {
        if (adapter == null) {
            return;
        }
        adapter.refreshDeviceState(macAddress, connected);
    }

    private void initDialog(){
        dialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(false);
        dialog.getBehavior().setDraggable(false);
        dialog.show();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }
}
