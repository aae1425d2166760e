/*
 * Caches the name and icon of a simple RecyclerView row, using the same two ids as
 * ContactRowHolder's name and icon.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class SimpleItemHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public ImageView icon;

    public SimpleItemHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.tv_item_name);
        icon = (ImageView) view.findViewById(R.id.iv_item_icon);
    }

}
