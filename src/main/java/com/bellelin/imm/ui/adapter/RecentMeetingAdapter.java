/*
 * Shows recent meeting commands (BAAVCmd) as clickable rows with a fixed meeting icon, the
 * subject, the sender name and the formatted start time. A point marker is added unless the
 * command's type is 1. Items come from setItems, and a tap is forwarded to the listener with the
 * row's current layout position.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.ui.holder.RecentItemHolder;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.DateUtil;

import java.util.List;

public class RecentMeetingAdapter extends RecyclerView.Adapter {

    public OnItemClickListener listener;
    private Context context;
    private List<BAAVCmd> items;

    /**
     * This must be set before any row is tapped, since onItemClick calls the listener directly.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public RecentMeetingAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<BAAVCmd> items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BAAVCmd getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecentItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public RecentItemHolder inflateHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(context).inflate(R.layout.im_item_recent, parent, false);
        // Every row gets the im_recent_click background when it is created, not on each bind.
        holderView.setBackgroundResource(R.drawable.im_recent_click);
        return new RecentItemHolder(holderView);
    }

    public void bindHolder(RecentItemHolder holder, int position) {
        // The click listener is reattached on every bind, and onItemClick reads the layout
        // position at tap time, so the position reported matches where the row is when it is
        // clicked.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        // The item is looked up by the holder's layout position rather than by the position
        // argument passed to bindHolder.
        BAAVCmd cmd = getItem(holder.getLayoutPosition());
        holder.photo.setImageResource(R.drawable.im_recent_meeting_icon);
        holder.name.setText(cmd.getSubject());
        holder.subName.setText(cmd.getSenderName());
        holder.subName.setVisibility(View.VISIBLE);
        // The start time (in microseconds, kept as the command's extra) is divided by 1000 before
        // formatting, so its unit must stay 1000 times that of formatTime.
        holder.time.setText(DateUtil.formatTime(Long.parseLong(cmd.getExtra()) / 1000));
        holder.top.setVisibility(View.GONE);

        // 类型为1时隐藏提示点
        boolean disturb = cmd.getType() != 1;
        // When the marker shows, its background is cleared and a scaled point drawable is placed
        // on its left. For type 1 the view is made INVISIBLE, which keeps its space so the row
        // layout does not shift.
        if (disturb) {
            holder.point.setVisibility(View.VISIBLE);
            holder.point.setBackground(null);
            holder.point.setCompoundDrawables(AppUtils.getScaledDrawable(context, R.drawable.im_mass_msg_point),
                    null, null, null);
        } else {
            holder.point.setVisibility(View.INVISIBLE);
        }
    }

    private void onItemClick(RecentItemHolder holder, View v) {
        listener.onItemClick(v, holder.getLayoutPosition());
    }
}
