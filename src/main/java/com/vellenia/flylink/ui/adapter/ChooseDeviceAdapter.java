/*
 * Shows device rows whose check icon follows each bean's connected flag, and lets a tap flip that
 * flag. A tap changes the bean inside the caller's list, redraws only that row, and then reports
 * the position through ChooseDeviceHandler, so the handler sees the state after the flip. Each row
 * also gets a background tint chosen by its position.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.databinding.ItemConnectedDeviceBinding;

import java.util.List;

public class ChooseDeviceAdapter extends RecyclerView.Adapter<ChooseDeviceAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor stores this reference as given, and getList returns the same object, so
     * flips made by taps show up in it.
     */
    private List<DeviceInfoBean> list;

    private ChooseDeviceHandler handler;

    public ChooseDeviceAdapter(Context mContext, List<DeviceInfoBean> list, ChooseDeviceHandler handler) {
        this.mContext = mContext;
        this.list = list;
        this.handler = handler;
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

        // Both branches set an image, so a recycled holder never keeps the icon from the row it
        // showed before.
        binding.itemIvCheck.setImageResource(bean.isConnected() ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);

        binding.itemLl.setOnClickListener(v->{
            // The flag is toggled before notifyItemChanged so the rebind reads the new value. The
            // handler is called last and gets the index, not the bean.
            bean.setConnected(!bean.isConnected());
            notifyItemChanged(position);
            handler.choose(position);
        });

        // Row tint cycles through five colours by position, so row 7 uses case 2. Positions are
        // never negative, so default is never reached.
        // Mutated first: rows from one resource share its state, and with it the tint.
        binding.itemLl.getBackground().mutate();
        switch (position%5) {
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
        // The row count follows the list size, so outside code that adds or removes beans has to
        // notify the adapter for the rows to match.
        return list.size();
    }

    /**
     * Holds the binding so onBindViewHolder reaches the row's views without looking them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ItemConnectedDeviceBinding binding;

        public ViewHolder(ItemConnectedDeviceBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Called after a tap. The position is the one captured when the row was last bound.
     */
    public interface ChooseDeviceHandler{
        void choose(int position);
    }
}
