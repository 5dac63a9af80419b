/*
 * Shows light presets as tiles, each with an icon, a name and its own background colour, and
 * highlights one selected tile. The selected index lives in the adapter. The constructor sets it
 * to 0, and after that only setSelectedPosition changes it, redrawing every row. A tap does not
 * change it; it only reports the position to the listener, which can pass it back.
 */
package com.vellenia.flylink.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.Light;

import java.util.ArrayList;
import java.util.List;

public class LightAdapter extends RecyclerView.Adapter<LightAdapter.ViewHolder> {
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private int selectedPosition;
    List<Light> lightList = new ArrayList<>();

    public void setSelectedPosition(int selectedPosition) {
        // Returns early when the index is the same, which skips a full redraw. Otherwise
        // notifyDataSetChanged refreshes both the old and the new selected tile.
        if (this.selectedPosition == selectedPosition) return;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public LightAdapter(Context mContext, List<Light> lightList) {
        this.mContext = mContext;
        this.lightList = lightList;
        selectedPosition = 0;
    }

    @NonNull
    @Override
    public LightAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_light, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LightAdapter.ViewHolder holder, int position) {
        Light item = lightList.get(position);
        // Set on every bind, so a recycled holder drops any highlight it had before.
        holder.iv_bg.setSelected(selectedPosition == position);
        holder.ll.setOnClickListener(v -> {
            // The listener is optional; with none set, taps do nothing.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(position);
        });
        // getBg_color has to be a string Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws IllegalArgumentException. Calling mutate keeps the tint off other tiles that
        // share the drawable.
        holder.ll.getBackground().mutate().setTint(Color.parseColor(item.getBg_color()));
        holder.iv_icon.setImageResource(item.getIcon_id());
        holder.tv_name.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return lightList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Returns the position as the item id. This matters only if stable ids are switched on, and
     * nothing here switches them on.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout ll;
        private ImageView iv_icon;
        private ImageView iv_bg;
        private TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
