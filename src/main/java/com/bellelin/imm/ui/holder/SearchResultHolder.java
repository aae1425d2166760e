/*
 * One RecyclerView holder for search results drawn either as a contact row or as a
 * recent-conversation row. The constructor looks up both sets of ids: the contact-style ones
 * shared with ContactItemHolder, the recent-style ones shared with RecentItemHolder, and a
 * separator line.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class SearchResultHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView name;
    public TextView subName;
    public TextView nameInfo;
    public TextView info;
    public ImageView fun;

    public ImageView top;
    public ImageView photo;
    public TextView recentName;
    public TextView recentSubName;
    public TextView time;
    public TextView point;
    public ImageView line;


    public SearchResultHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.iv_item_image);
        name = (TextView) view.findViewById(R.id.tv_item_name);
        nameInfo = (TextView) view.findViewById(R.id.tv_item_name_info);
        subName = (TextView) view.findViewById(R.id.tv_item_sub_name);
        info = (TextView) view.findViewById(R.id.tv_item_info);
        fun = (ImageView) view.findViewById(R.id.iv_item_fun);

        // findViewById returns null for ids missing from the inflated layout, so only the group
        // matching the row's layout is filled, and binding must use that group.
        time = (TextView) view.findViewById(R.id.tv_recent_time);
        recentSubName = (TextView) view.findViewById(R.id.tv_recent_sub_name);
        photo = (ImageView) view.findViewById(R.id.iv_recent_photo);
        top = (ImageView) view.findViewById(R.id.iv_recent_top);
        recentName = (TextView) view.findViewById(R.id.tv_recent_name);
        point = (TextView) view.findViewById(R.id.tv_recent_point);
        line = (ImageView) view.findViewById(R.id.iv_serch_line);
    }

}
