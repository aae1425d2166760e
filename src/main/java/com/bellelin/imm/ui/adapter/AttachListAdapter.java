package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;
import com.bellelin.imm.data.BAAttachMsgInfo;
import com.bellelin.imm.ui.holder.AttachItemHolder;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.FileUtils;

import java.util.List;

/**
 * My files, grouped by day: a String item is a day header, a BAAttachMsgInfo item one file
 * (icon by its type, name, sender and time). Clicks and long clicks go to the listener.
 */
public class AttachListAdapter extends RecyclerView.Adapter<AttachItemHolder> {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ATTACH = 1;

    private final Context context;
    private List<Object> items;
    private AttachItemListener listener;

    public AttachListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setAttachItemListener(AttachItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof BAAttachMsgInfo ? TYPE_ATTACH : TYPE_DATE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AttachItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ATTACH ? R.layout.im_attach_item : R.layout.im_attach_date_item;
        return new AttachItemHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final AttachItemHolder holder, int position) {
        Object item = items.get(position);
        if (!(item instanceof BAAttachMsgInfo)) {
            ((TextView) holder.itemView.findViewById(R.id.iv_attach_title)).setText(String.valueOf(item));
            return;
        }
        BAAttachMsgInfo attach = (BAAttachMsgInfo) item;
        holder.icon.setImageResource(FileUtils.getFileIconResId(context, attach.getName()));
        holder.name.setText(attach.getName());
        holder.rightInfo.setText(attach.getFromName());
        holder.time.setText(DateUtil.formatTime(attach.getTime(true)));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAttachItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onAttachItemLongClick(v, holder.getAdapterPosition());
            }
            return true;
        });
    }

    public interface AttachItemListener {
        void onAttachItemClick(int position);

        void onAttachItemLongClick(View parentView, int position);
    }
}
