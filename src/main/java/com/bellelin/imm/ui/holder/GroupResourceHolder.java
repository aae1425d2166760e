/*
 * Caches the views of one group resource row for RecyclerView: a photo, a file status icon, and
 * text for the file name, the data field, the file size and the file user, each looked up once by
 * id in the constructor.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;

public class GroupResourceHolder extends RecyclerView.ViewHolder {

    public ImageView photo;
    public ImageView fileStatus;
    public TextView fileName;
    public TextView data;
    public TextView fileSize;
    public TextView fileUser;

    public GroupResourceHolder(View view) {
        super(view);
        photo = (ImageView) view.findViewById(R.id.view_group_resource_photo);
        fileStatus = (ImageView) view.findViewById(R.id.view_group_resource_file_status);
        fileName = (TextView) view.findViewById(R.id.view_group_resource_file_name);
        data = (TextView) view.findViewById(R.id.view_group_resource_data);
        fileSize = (TextView) view.findViewById(R.id.view_group_resource_file_size);
        fileUser = (TextView) view.findViewById(R.id.view_group_resource_file_user);
    }
}
