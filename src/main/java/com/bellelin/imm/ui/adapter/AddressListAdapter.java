package com.bellelin.imm.ui.adapter;

import android.content.Context;

import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.data.BAAddressBean;

import java.util.List;

/**
 * Places around the chosen point: name and address per row, a mark on the selected one. A tap
 * selects the row and tells the listener.
 */
public class AddressListAdapter extends BaseRecyclerAdapter<BAAddressBean> {
    private int selectedPosition = -1;
    private AddressClickListener listener;

    public AddressListAdapter(Context context, List<BAAddressBean> data) {
        super(R.layout.im_simple_item, data, context);
        setItemClickListener((view, position) -> {
            setSelectedPosition(position);
            if (listener != null) {
                listener.onAddressClick(position);
            }
        });
    }

    @Override
    public void convert(RecyclerViewHolder holder, BAAddressBean item, int position) {
        holder.setText(R.id.tv_item_name, item.getName() + "\n" + item.getAddress());
        holder.setImageResource(R.id.iv_item_icon, R.drawable.im_item_point_selected);
        holder.setVisible(R.id.iv_item_icon, position == selectedPosition);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnAddressClickListener(AddressClickListener listener) {
        this.listener = listener;
    }

    public interface AddressClickListener {
        void onAddressClick(int position);
    }
}
