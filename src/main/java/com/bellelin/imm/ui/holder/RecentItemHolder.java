/*
 * Caches the views of one recent-conversation row for RecyclerView: the top icon, photo, a
 * notDisturb icon, name with tag icon, secondary name, time and point text. They are found once by
 * id, and these ids match the recent-style fields of SearchResultHolder.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class RecentItemHolder extends RecyclerView.ViewHolder {

    public ImageView top;
    public ImageView photo;
    public ImageView notDisturb;
    public TextView name;
    public ImageView nameTag;
    public TextView subName;
    public TextView time;
    public TextView point;

    public RecentItemHolder(View view) {
        super(view);
        top = (ImageView) view.findViewById(R.id.iv_recent_top);
        photo = (ImageView) view.findViewById(R.id.iv_recent_photo);
        name = (TextView) view.findViewById(R.id.tv_recent_name);
        nameTag = (ImageView) view.findViewById(R.id.im_recent_name_tag);
        subName = (TextView) view.findViewById(R.id.tv_recent_sub_name);
        time = (TextView) view.findViewById(R.id.tv_recent_time);
        point = (TextView) view.findViewById(R.id.tv_recent_point);
        notDisturb = (ImageView) view.findViewById(R.id.iv_notDisturb);
    }

}
