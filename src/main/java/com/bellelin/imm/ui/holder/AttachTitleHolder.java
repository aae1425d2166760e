/*
 * Holds the title text and underline of an attachment-list header; bind looks both up in the given
 * view and returns a new holder each call.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.bellelin.imm.R;

public class AttachTitleHolder {

    public TextView title;
    public View underline;

    public static AttachTitleHolder bind(View view) {
        AttachTitleHolder holder = new AttachTitleHolder();
        holder.title = (TextView) view.findViewById(R.id.iv_attach_title);
        holder.underline = view.findViewById(R.id.iv_attach_underline);
        return holder;
    }

}
