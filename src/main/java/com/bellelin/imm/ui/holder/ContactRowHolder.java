/*
 * Plain holder, not a RecyclerView one, for a row with name, info and icon; it keeps itemView
 * itself because no base class stores it.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.imm.R;

public class ContactRowHolder {

    public View itemView;
    public TextView name;
    public TextView info;
    public ImageView icon;

    public ContactRowHolder(View itemView) {
        this.itemView = itemView;
        name = (TextView) itemView.findViewById(R.id.tv_item_name);
        info = (TextView) itemView.findViewById(R.id.tv_item_info);
        icon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
    }

}
