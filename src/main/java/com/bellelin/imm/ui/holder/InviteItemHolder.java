/*
 * Caches the photo, name, info text and Button of one invite row for RecyclerView; the button is
 * public so binding can set its handling per row.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class InviteItemHolder extends RecyclerView.ViewHolder {

    public ImageView photo;
    public TextView name;
    public TextView info;
    public Button button;

    public InviteItemHolder(View view) {
        super(view);
        photo = (ImageView) view.findViewById(R.id.invite_photo);
        name = (TextView) view.findViewById(R.id.invite_name);
        info = (TextView) view.findViewById(R.id.invite_info);
        button = (Button) view.findViewById(R.id.invite_btn);
    }

}
