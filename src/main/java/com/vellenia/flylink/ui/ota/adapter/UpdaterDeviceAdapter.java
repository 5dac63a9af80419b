/*
 * RecyclerView adapter that lists the devices of an OTA update and tracks a single selected row in
 * selectedIndex. In update mode each row shows a check icon, and tapping a row moves the selection
 * and redraws only the old and new rows. Otherwise each row shows a load button, which hands the
 * row's bean to the UpdateDeviceCallBack when the bean has no file path. removeIndex, the click
 * handlers and getSelectedIndexMac all read or shift the same selectedIndex.
 */
package com.vellenia.flylink.ui.ota.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.R;
import com.vellenia.flylink.databinding.ItemUpdateDeviceBinding;
import com.vellenia.flylink.ui.ota.bean.OtaUpdateBean;

import java.util.List;

public class UpdaterDeviceAdapter extends RecyclerView.Adapter<UpdaterDeviceAdapter.ViewHolder> {


    private List<OtaUpdateBean> list;
    private final Context mContext;
    /**
     * -1 means no row is selected; the constructor starts at 0 when the list has items.
     */
    private int selectedIndex = -1;
    private UpdateDeviceCallBack callBack;

    public void removeIndex(int position) {
        // The list is the same object the caller passed to the constructor, so the removal is
        // visible to the caller too.
        list.remove(position);
        // The selection stays on its device; a removed last item passes it to the new last one,
        // or to -1 when the list is empty.
        if (selectedIndex > position || selectedIndex >= list.size()) {
            selectedIndex--;
        }
        // Every row is rebound because the click listeners capture their position at bind time,
        // and those positions shift after a removal.
        notifyDataSetChanged();
    }

    public interface UpdateDeviceCallBack {
        void onLoadFile(int position, OtaUpdateBean bean);
    }

    private final boolean isUpdate;

    public UpdaterDeviceAdapter(Context context, boolean update, List<OtaUpdateBean> list) {
        mContext = context;
        isUpdate = update;
        this.list = list;
        this.selectedIndex = list.isEmpty() ? -1 : 0;
    }

    public void setCallBack(UpdateDeviceCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Neither notified nor range-checked: getSelectedIndexMac expects -1 or a valid index, and the
     * caller must refresh the rows.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedIndexMac() {
        // Returns "" when nothing is selected.
        return selectedIndex == -1 ? "" : list.get(selectedIndex).getMac();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemUpdateDeviceBinding
                .inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OtaUpdateBean bean = list.get(position);
        holder.binding.tvName.setText(bean.getName());
        holder.binding.itemIvCheck.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        // The load button is shown only outside update mode and only while the path is null or
        // empty.
        holder.binding.tvLoad.setVisibility((bean.getFilePath() != null && !bean.getFilePath().isEmpty()) || isUpdate ? View.GONE : View.VISIBLE);
        // An empty path still picks no_need_update, so a bean with path "" shows that text and
        // ignores clicks, because its path is not null.
        holder.binding.tvLoad.setText(bean.getFilePath() == null ? R.string.load_ota : R.string.no_need_update);
        // Opaque black for a bean that still needs a file, and translucent black once a path is
        // set.
        holder.binding.tvLoad.setBackgroundColor(Color.argb(bean.getFilePath() == null ? 0xFF : 0x4D, 0, 0, 0));
        holder.binding.itemIvCheck.setImageResource(selectedIndex == position ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        holder.binding.getRoot().setOnClickListener(v -> {
            if (!isUpdate) {
                return;
            }
            // Tapping the selected row does not clear the selection.
            if (position == selectedIndex) {
                return;
            }
            int lastIndex = selectedIndex;
            selectedIndex = position;
            if (lastIndex != -1) {
                notifyItemChanged(lastIndex);
            }
            if (selectedIndex != -1) {
                notifyItemChanged(selectedIndex);
            }
        });
        holder.binding.tvLoad.setOnClickListener(v -> {
            // Only a bean with a null path can request a file load.
            if (callBack == null || bean.getFilePath() != null) {
                return;
            }
            callBack.onLoadFile(position, bean);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ItemUpdateDeviceBinding binding;

        public ViewHolder(ItemUpdateDeviceBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
