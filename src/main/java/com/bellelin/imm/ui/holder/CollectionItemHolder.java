/*
 * Caches the photo, user name, time and LinearLayout content container of one collection row for
 * RecyclerView, each found once by id in the constructor.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class CollectionItemHolder extends RecyclerView.ViewHolder {

    public ImageView photo;
    public TextView userName;
    public TextView time;
    public LinearLayout content;

    public CollectionItemHolder(View view) {
        super(view);
        photo = (ImageView) view.findViewById(R.id.view_collection_photo);
        userName = (TextView) view.findViewById(R.id.view_collection_user_name);
        time = (TextView) view.findViewById(R.id.view_collection_time);
        content = (LinearLayout) view.findViewById(R.id.view_collection_content);
    }

}
