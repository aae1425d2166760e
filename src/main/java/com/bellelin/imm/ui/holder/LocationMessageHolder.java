/*
 * Holds the location text, title and icon of a location message; bind looks each up by id in the
 * given view and returns a new holder.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.imm.R;

public class LocationMessageHolder {

    public TextView location;
    public TextView title;
    public ImageView icon;

    public static LocationMessageHolder bind(View view) {
        LocationMessageHolder holder = new LocationMessageHolder();
        holder.location = (TextView) view.findViewById(R.id.tv_chat_location);
        holder.title = (TextView) view.findViewById(R.id.iv_chat_loc_title);
        holder.icon = (ImageView) view.findViewById(R.id.iv_chat_loc_icon);
        return holder;
    }

}
