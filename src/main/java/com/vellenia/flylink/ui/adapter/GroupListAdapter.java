/*
 * Lists groups and tracks which ones are chosen in checkedMap. The map is keyed by each group's
 * createTime rather than by position, so two groups with the same createTime share one entry.
 * setCheckedMap rebuilds the map on construction, in setList and in clearChooseState, and keeps
 * true only for groups that were already chosen. Tapping a row chooses or unchooses its group,
 * updates the border directly, and tells GroupHandler to connect or cancel; the more icon goes to
 * showMore.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.databinding.ItemGroupBinding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {

    private List<GroupInfoBean> list;
    private final Context mContext;

    // 组连接设备的选中状态
    private Map<Long, Boolean> checkedMap = new HashMap<>();

    private GroupHandler handler;

    public GroupListAdapter(Context mContext, List<GroupInfoBean> list, GroupHandler handler) {
        this.mContext = mContext;
        this.list = list;
        this.handler = handler;
        setCheckedMap();
    }

    public void setList(List<GroupInfoBean> list) {
        this.list = list;
        setCheckedMap();
        notifyDataSetChanged();
    }

    public List<GroupInfoBean> getList() {
        return list;
    }

    /**
     * Returns without change when the position is past the end. It removes without notifying and
     * leaves the group's checkedMap entry in place until setCheckedMap runs again.
     */
    public void delItem(int position) {
        if (list == null || list.isEmpty() || list.size() <= position) return;
        list.remove(position);
    }

    /**
     * Clearing the map first makes setCheckedMap mark every group false. A position of -1 then
     * leaves all groups unchosen; any other index marks that one group with the given value.
     */
    public void clearChooseState(int position, boolean checked) {
        checkedMap.clear();
        setCheckedMap();
        if (position != -1) setGroupState(position, checked);
        notifyDataSetChanged();
    }

    /**
     * Keyed by the createTime of the group at that index, so the position has to lie inside the
     * list or get throws.
     */
    public void setGroupState(int position, boolean checked) {
        checkedMap.put(list.get(position).getCreateTime(), checked);
    }

    /**
     * For each group it puts false, then overwrites with true if the old map held true for that
     * createTime. Example: old map {100: true, 200: false} and a list whose groups have createTime
     * 200 and 300 gives {200: false, 300: false}; a group with 100 would have kept true. Keys for
     * groups no longer in the list are dropped.
     */
    private void setCheckedMap() {
        Map<Long, Boolean> tempMap = new HashMap<>();
        if (list == null || list.isEmpty()) {
            checkedMap = tempMap;
            return;
        }

        for (GroupInfoBean groupInfoBean : list) {
            if (!checkedMap.isEmpty()) {
                for (Long key : checkedMap.keySet()) {
                    if (groupInfoBean.getCreateTime() == key && Boolean.TRUE.equals(checkedMap.get(key))) {
                        tempMap.put(groupInfoBean.getCreateTime(), true);
                        break;
                    }
                    tempMap.put(groupInfoBean.getCreateTime(), false);
                }
            } else {
                tempMap.put(groupInfoBean.getCreateTime(), false);
            }
        }

        checkedMap = tempMap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemGroupBinding binding = ItemGroupBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemGroupBinding binding = holder.binding;

        GroupInfoBean bean = list.get(position);
        binding.itemTvTitle.setText(bean.getName());
        // Both branches set the background, so a recycled holder never shows another group's
        // border.
        if (itemIsChecked(bean.getCreateTime())) {
            binding.itemLl.setBackgroundResource(R.drawable.shape_line_60r);
        } else {
            binding.itemLl.setBackground(null);
        }

        binding.itemCl.setOnClickListener(v -> {
            // The border is changed here directly as well as in the map, so the row updates
            // without a rebind. connectGroupDevice gets the group read from the list at tap time;
            // cancelChoose gets the one captured at bind.
            if (!itemIsChecked(bean.getCreateTime())) {
                setGroupState(position, true);
                binding.itemLl.setBackgroundResource(R.drawable.shape_line_60r);
                handler.connectGroupDevice(position, list.get(position));
            } else {
                setGroupState(position, false);
                binding.itemLl.setBackground(null);
                handler.cancelChoose(position, bean);
            }
        });

        binding.itemIvMore.setOnClickListener(v -> {
            handler.showMore(position, bean);
        });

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

    /**
     * A createTime with no entry counts as unchosen, because get returns null and
     * Boolean.TRUE.equals(null) is false.
     */
    private boolean itemIsChecked(long createTime) {
        return !checkedMap.isEmpty() && Boolean.TRUE.equals(checkedMap.get(createTime));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ItemGroupBinding binding;

        public ViewHolder(ItemGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface GroupHandler {
        void showMore(int position, GroupInfoBean bean);

        void connectGroupDevice(int position, GroupInfoBean groupInfoBean);

        void cancelChoose(int position, GroupInfoBean groupInfoBean);
    }
}
