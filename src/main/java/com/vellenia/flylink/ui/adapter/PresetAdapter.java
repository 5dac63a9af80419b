/*
 * Lists saved presets by name. Tapping a row passes its PresetInfoBean to PresetClick, and the
 * close icon deletes that preset. A delete edits the list passed in at construction, redraws all
 * rows, and then hands the shortened list to removePreset.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.bean.PresetInfoBean;
import com.vellenia.flylink.databinding.ItemPresetBinding;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {

    private List<PresetInfoBean> list;

    private final Context mContext;

    private PresetClick presetClick;

    public PresetAdapter(Context context, List<PresetInfoBean> list, PresetClick presetClick) {
        this.mContext = context;
        this.list = list;
        this.presetClick = presetClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemPresetBinding binding = ItemPresetBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemPresetBinding binding = holder.binding;

        binding.itemTvTitle.setText(list.get(position).getName());

        binding.itemLl.setOnClickListener(v->{
            presetClick.getPresetData(list.get(position));
        });

        // Shown explicitly because ChooseGroupAdapter uses the same item layout with this icon
        // hidden.
        binding.itemIvClose.setVisibility(View.VISIBLE);

        binding.itemIvClose.setOnClickListener(v -> {
            // Removes by the position captured at bind. notifyDataSetChanged then rebinds every
            // row, which refreshes the positions held by their listeners. For example, deleting
            // row 1 of three rebinds the former row 2 as row 1.
            list.remove(position);
            notifyDataSetChanged();
            presetClick.removePreset(list);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ItemPresetBinding binding;
        public ViewHolder(ItemPresetBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface PresetClick{
        void getPresetData(PresetInfoBean bean);

        void removePreset(List<PresetInfoBean> list);
    }
}
