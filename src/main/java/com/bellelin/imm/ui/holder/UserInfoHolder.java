/*
 * Holds the views of a user-info block: the photo, the LinearLayout that wraps the name and
 * secondary name, both name texts, and a right-side icon. It extends nothing, so it keeps itemView
 * itself, and every view is looked up once in the constructor.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.imm.R;

public class UserInfoHolder {

    public View itemView;
    public ImageView photo;
    public LinearLayout nameLayout;
    public TextView name;
    public TextView subName;
    public ImageView rightIcon;

    public UserInfoHolder(View itemView) {
        this.itemView = itemView;
        photo = (ImageView) itemView.findViewById(R.id.iv_user_photo);
        nameLayout = (LinearLayout) itemView.findViewById(R.id.ll_user_name_subname);
        name = (TextView) itemView.findViewById(R.id.tv_user_name);
        subName = (TextView) itemView.findViewById(R.id.tv_user_subname);
        rightIcon = (ImageView) itemView.findViewById(R.id.iv_user_base_info_right_icon);
    }

}
