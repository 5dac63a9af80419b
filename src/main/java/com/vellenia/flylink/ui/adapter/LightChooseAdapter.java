/*
 * Shows a fixed set of five percentage options. When one is tapped, it passes the plain number to
 * LightChooseHandler.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.databinding.ItemLightChooseBinding;

public class LightChooseAdapter extends RecyclerView.Adapter<LightChooseAdapter.ViewHolder> {

    private Context mContext;

    /**
     * The item count comes from this array's length, so adding a value here adds a row with no
     * other change.
     */
    private int[] num = new int[]{0, 25, 50, 75, 100};

    private LightChooseHandler handler;

    public LightChooseAdapter(Context mContext, LightChooseHandler handler) {
        this.mContext = mContext;
        this.handler = handler;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemLightChooseBinding binding = ItemLightChooseBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The "%" is added for display only. The handler gets the plain int, so tapping the fourth
        // row sends 75.
        holder.binding.tvNum.setText(num[position] + "%");
        holder.binding.tvNum.setOnClickListener(v -> {
            handler.itemClick(num[position]);
        });
    }

    @Override
    public int getItemCount() {
        return num.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ItemLightChooseBinding binding;

        public ViewHolder(ItemLightChooseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface LightChooseHandler {
        void itemClick(int num);
    }
}
