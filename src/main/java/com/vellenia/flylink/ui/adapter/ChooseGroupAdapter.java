/*
 * Lists groups by name so the user can pick one. A tap hands the tapped GroupInfoBean to
 * ChooseGroupClick, and nothing is stored or changed in the adapter. It reuses the preset row
 * layout and hides that layout's close icon, so rows can't be removed from here.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.databinding.ItemPresetBinding;

import java.util.List;

public class ChooseGroupAdapter extends RecyclerView.Adapter<ChooseGroupAdapter.ViewHolder>{

    private List<GroupInfoBean> list;

    private final Context mContext;

    private ChooseGroupClick chooseGroupClick;

    public ChooseGroupAdapter(Context context, List<GroupInfoBean> list, ChooseGroupClick chooseGroupClick) {
        this.mContext = context;
        this.list = list;
        this.chooseGroupClick = chooseGroupClick;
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
            // The bean is read from the list when the tap happens, using the position captured at
            // bind. The group passed on is therefore whatever sits at that index in the
            // constructor's list.
            chooseGroupClick.click(list.get(position));
        });

        // Hidden on every bind because PresetAdapter uses the same item layout with the icon
        // shown.
        binding.itemIvClose.setVisibility(View.GONE);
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

    public interface ChooseGroupClick{

        void click(GroupInfoBean bean);
    }
}
