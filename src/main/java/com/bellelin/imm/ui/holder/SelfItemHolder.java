/*
 * Plain holder for a row with an icon and a name; it keeps itemView itself because it does not
 * extend RecyclerView.ViewHolder.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.imm.R;

public class SelfItemHolder {

    public View itemView;
    public ImageView icon;
    public TextView name;

    public SelfItemHolder(View itemView) {
        this.itemView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.iv_self_item_icon);
        name = (TextView) itemView.findViewById(R.id.tv_self_item_name);
    }

}
