/*
 * Holds the content text, title and icon of a message's original-content area; bind looks each up
 * by id in the given view and returns a new holder on every call.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.imm.R;

public class OriginalMessageHolder {

    public TextView content;
    public TextView title;
    public ImageView icon;

    public static OriginalMessageHolder bind(View view) {
        OriginalMessageHolder holder = new OriginalMessageHolder();
        holder.content = (TextView) view.findViewById(R.id.tv_chat_original_content);
        holder.title = (TextView) view.findViewById(R.id.iv_chat_original_title);
        holder.icon = (ImageView) view.findViewById(R.id.iv_chat_original_icon);
        return holder;
    }

}
