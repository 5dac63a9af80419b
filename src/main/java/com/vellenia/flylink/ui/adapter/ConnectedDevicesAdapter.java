/*
 * Shows BLE devices as a multi-select list. Tapping a row flips the device's own checked flag and
 * redraws the row with or without an outlined border. getCheckedList later collects the flagged
 * devices, so the selection lives in the SjtyBleDevice objects and not in the adapter. A separate
 * more icon hands the device to ConnectedDevicesHandler, and each row is tinted by position.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.R;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.databinding.ItemGroupBinding;

import java.util.ArrayList;
import java.util.List;

public class ConnectedDevicesAdapter extends RecyclerView.Adapter<ConnectedDevicesAdapter.ViewHolder> {

    private List<SjtyBleDevice> list;
    private final Context mContext;

    private ConnectedDevicesHandler handler;

    public ConnectedDevicesAdapter(Context mContext, List<SjtyBleDevice> list, ConnectedDevicesHandler handler) {
        this.mContext = mContext;
        this.list = list;
        this.handler = handler;
    }

    public List<SjtyBleDevice> getList() {
        return list;
    }

    /**
     * Builds a new list of the flagged devices in list order. A null or empty list gives an empty
     * list, not null. For example, three devices with only the second one flagged give a
     * one-element list.
     */
    public List<SjtyBleDevice> getCheckedList() {
        List<SjtyBleDevice> tempList = new ArrayList<>();
        if (list == null || list.isEmpty()) return tempList;
        for (SjtyBleDevice item : list) {
            if (item.isDeviceIsChecked()) tempList.add(item);
        }
        return tempList;
    }

    /**
     * Only swaps the reference and does not notify, so the rows keep showing the old data until a
     * notify method is called.
     */
    public void setList(List<SjtyBleDevice> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ConnectedDevicesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemGroupBinding binding = ItemGroupBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ConnectedDevicesAdapter.ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectedDevicesAdapter.ViewHolder holder, int position) {
        ItemGroupBinding binding = holder.binding;

        SjtyBleDevice device = list.get(position);
        binding.itemTvTitle.setText(device.getAlias());

        // Both branches set the background, so a recycled holder never keeps the border from
        // another row.
        if (device.isDeviceIsChecked()) {
            binding.itemLl.setBackgroundResource(R.drawable.shape_line_60r);
        } else {
            binding.itemLl.setBackground(null);
        }

        binding.itemCl.setOnClickListener(v -> {
            // Flips the flag on the device object and redraws only this row. No callback fires
            // here, so outside code learns the choice only through getCheckedList.
            device.setDeviceIsChecked(!device.isDeviceIsChecked());
            notifyItemChanged(position);
        });

        // Opens the per-device options and leaves the checked flag unchanged.
        binding.itemIvMore.setOnClickListener(v -> {
            handler.showMore(device);
        });

        // The tint goes on itemCl, so the checked border on itemLl is unaffected. The five colours
        // repeat every five rows.
        // Mutated first: rows from one resource share its state, and with it the tint.
        binding.itemCl.getBackground().mutate();
        switch (position % 5) {
            case 0:
                binding.itemCl.getBackground().setTint(Color.parseColor("#98a695"));
                break;
            case 1:
                binding.itemCl.getBackground().setTint(Color.parseColor("#9db9c4"));
                break;
            case 2:
                binding.itemCl.getBackground().setTint(Color.parseColor("#f4cf7c"));
                break;
            case 3:
                binding.itemCl.getBackground().setTint(Color.parseColor("#a29b90"));
                break;
            case 4:
                binding.itemCl.getBackground().setTint(Color.parseColor("#fde5d0"));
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

        ItemGroupBinding binding;

        public ViewHolder(ItemGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface ConnectedDevicesHandler {
        void showMore(SjtyBleDevice device);
    }
}
