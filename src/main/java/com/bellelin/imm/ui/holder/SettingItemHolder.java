package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.imm.R;

/**
 * One row of a chat settings screen: a label and an icon or switch on the right.
 */
public class SettingItemHolder {
    public View itemView;
    public TextView name;
    public ImageView icon;

    public SettingItemHolder(View itemView) {
        this.itemView = itemView;
        name = (TextView) itemView.findViewById(R.id.tv_item_name);
        icon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
    }
}
