/*
 * Lists BAFriendGrouping entries as simple rows and marks at most one of them as selected with a
 * check icon. setGroupings supplies the list and rebinds it. setSelectedPosition and
 * getSelectedGrouping track the chosen row by index, with null meaning nothing is chosen. Row taps
 * are reported through OnItemClickListener with the layout position, and the caller decides what
 * selection to apply.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.ui.holder.SimpleItemHolder;

import java.util.List;

/**
 * 好友分组适配器
 */
public class FriendGroupingAdapter extends RecyclerView.Adapter<SimpleItemHolder> {

    private Context context;
    /**
     * Has no initial value, so setGroupings must run before RecyclerView asks for the item count.
     */
    private List<BAFriendGrouping> groupings;
    /**
     * Boxed so that null can mean no selection.
     */
    private Integer selectedPosition;
    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public FriendGroupingAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public SimpleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SimpleItemHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.im_simple_item, null);
        // The click drawable is applied to every row when it is created, not on each bind.
        convertView.setBackgroundResource(R.drawable.im_recent_click);
        return new SimpleItemHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SimpleItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SimpleItemHolder holder, int position) {
        holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
        BAFriendGrouping grouping = groupings.get(holder.getLayoutPosition());
        // A grouping with an empty id gets the default grouping name written into the model object
        // itself, so the renamed name is also visible to other code holding that object.
        if (TextUtils.isEmpty(grouping.getID())) {
            grouping.setName(context.getString(R.string.im_contact_friend_grouping_default));
        }
        holder.name.setText(grouping.getName());

        // Only the row whose layout position equals the stored index shows the check icon. Every
        // other row hides it, which also clears icons on recycled views.
        if (selectedPosition != null) {
            if (selectedPosition == holder.getLayoutPosition()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.im_item_selected);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
    }

    private void handleItemClick(SimpleItemHolder holder, View view) {
        itemClickListener.onItemClick(view, holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return groupings.size();
    }

    public void setGroupings(List<BAFriendGrouping> groupings) {
        this.groupings = groupings;
        notifyDataSetChanged();
    }

    public BAFriendGrouping getSelectedGrouping() {
        if (selectedPosition == null) {
            return null;
        }
        // The index is not checked against the list. A stored position outside the current list
        // throws IndexOutOfBoundsException.
        return groupings.get(selectedPosition);
    }

    /**
     * Only stores the index and does not notify, so the check icon moves only after the caller
     * triggers a rebind, for example through setGroupings.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
