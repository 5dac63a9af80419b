/*
 * Lists scanned devices, puts a check mark on connected ones, and turns a tap into a connect or
 * disconnect request through DeviceClick. The connected state lives on each DeviceInfoBean. A
 * disconnect tap sets it to false at once, but a connect tap leaves it alone until outside code
 * calls refreshDeviceState with a MAC address and the new state. disconnectTime is stamped on each
 * of these changes, and the tap handler uses it to hold back quick repeat connects.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.databinding.ItemConnectedDeviceBinding;

import java.util.List;

public class ScanDevicesAdapter extends RecyclerView.Adapter<ScanDevicesAdapter.ViewHolder> {

    private List<DeviceInfoBean> list;

    private final Context mContext;

    private DeviceClick deviceClick;

    public ScanDevicesAdapter(Context mContext, List<DeviceInfoBean> list, DeviceClick deviceClick) {
        this.mContext = mContext;
        this.list = list;
        this.deviceClick = deviceClick;
    }

    /**
     * Finds the first bean whose MAC equals mac and whose flag differs, updates its flag, stamps
     * the current time and redraws that row. If no bean matches, nothing changes. The stamp also
     * restarts the 500 ms tap guard.
     */
    public void refreshDeviceState(String mac, boolean isConnected) {
        if (list == null || list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            DeviceInfoBean item = list.get(i);
            if (item.getMacAddress().equals(mac) && isConnected != item.isConnected()) {
                item.setConnected(isConnected);
                item.setDisconnectTime(System.currentTimeMillis());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Only swaps the reference and does not notify, so the caller has to refresh the rows.
     */
    public void setList(List<DeviceInfoBean> list) {
        this.list = list;
    }

    public List<DeviceInfoBean> getList() {
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemConnectedDeviceBinding binding = ItemConnectedDeviceBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemConnectedDeviceBinding binding = holder.binding;

        DeviceInfoBean bean = list.get(position);

        binding.itemConnectedDeviceName.setText(bean.getAlias());

        // Set in both cases, so a recycled holder never keeps another device's check mark.
        binding.itemIvCheck.setVisibility(bean.isConnected() ? View.VISIBLE : View.GONE);

        binding.itemLl.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            // The handler is called before the flag is cleared, so it still sees the bean as
            // connected, with disconnectTime already set to now.
            if (bean.isConnected()) {
                bean.setDisconnectTime(currentTime);
                deviceClick.disconnect(bean);
                bean.setConnected(false);
                notifyItemChanged(position);
            } else {
                // 500毫秒以内不执行连接
                if (currentTime - bean.getDisconnectTime() > 500) {
                    bean.setDisconnectTime(currentTime);
                    deviceClick.connect(bean);
                }
            }
        });

        // Mutated first: rows from one resource share its state, and with it the tint.
        binding.itemLl.getBackground().mutate();
        switch (position % 5) {
            case 0:
                binding.itemLl.getBackground().setTint(Color.parseColor("#98a695"));
                break;
            case 1:
                binding.itemLl.getBackground().setTint(Color.parseColor("#9db9c4"));
                break;
            case 2:
                binding.itemLl.getBackground().setTint(Color.parseColor("#f4cf7c"));
                break;
            case 3:
                binding.itemLl.getBackground().setTint(Color.parseColor("#a29b90"));
                break;
            case 4:
                binding.itemLl.getBackground().setTint(Color.parseColor("#fde5d0"));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ItemConnectedDeviceBinding binding;

        public ViewHolder(ItemConnectedDeviceBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface DeviceClick {
        void connect(DeviceInfoBean bean);

        void disconnect(DeviceInfoBean bean);
    }
}
