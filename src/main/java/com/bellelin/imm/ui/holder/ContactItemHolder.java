/*
 * Caches the views of one contact-list row for RecyclerView: image, name with a tag icon and name
 * info, secondary name, info text, a function icon and a divider. Most of its ids match the
 * contact-style fields of SearchResultHolder.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class ContactItemHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView name;
    public ImageView nameTag;
    public TextView nameInfo;
    public TextView subName;
    public TextView info;
    public ImageView fun;
    public ImageView divider;

    public ContactItemHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.iv_item_image);
        name = (TextView) view.findViewById(R.id.tv_item_name);
        nameTag = (ImageView) view.findViewById(R.id.im_contact_name_tag);
        nameInfo = (TextView) view.findViewById(R.id.tv_item_name_info);
        subName = (TextView) view.findViewById(R.id.tv_item_sub_name);
        info = (TextView) view.findViewById(R.id.tv_item_info);
        fun = (ImageView) view.findViewById(R.id.iv_item_fun);
        divider = (ImageView) view.findViewById(R.id.iv_item_divider);
    }

}
