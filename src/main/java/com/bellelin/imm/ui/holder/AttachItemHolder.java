/*
 * Caches the views of one attachment-list row for RecyclerView, looked up once by id so binding
 * can set icon, name, right info, time, image and lines directly.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class AttachItemHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView name;
    public TextView rightInfo;
    public TextView time;
    public ImageView underline;
    public ImageView image;
    public View line;

    public AttachItemHolder(View view) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.iv_attach_item_image);
        name = (TextView) view.findViewById(R.id.tv_attach_item_name);
        rightInfo = (TextView) view.findViewById(R.id.tv_attach_item_right_info);
        time = (TextView) view.findViewById(R.id.tv_attach_item_time);
        underline = (ImageView) view.findViewById(R.id.underline);
        image = (ImageView) view.findViewById(R.id.iv_attach_image);
        // Kept as a plain View, so any widget works under this id; the other lookups are cast and
        // throw if the layout uses another widget type.
        line = view.findViewById(R.id.iv_attach_line);
    }
}
