/*
 * Holds the content views of a file message: type icon, name, size, status text, download progress
 * bar, a divider and the pcInfo text. bind looks them up in the given view and returns a fresh
 * holder on every call, so reuse depends on the caller keeping it.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellelin.imm.R;

public class FileMessageHolder {

    public ImageView icon;
    public TextView name;
    public TextView size;
    public TextView status;
    public ImageView divider;
    public ProgressBar progress;
    public TextView pcInfo;

    public static FileMessageHolder bind(View view) {
        FileMessageHolder holder = new FileMessageHolder();
        holder.icon = (ImageView) view.findViewById(R.id.iv_msg_content_file_icon);
        holder.divider = (ImageView) view.findViewById(R.id.iv_chat_msg_content_divider);
        holder.name = (TextView) view.findViewById(R.id.tv_chat_file_name);
        holder.size = (TextView) view.findViewById(R.id.tv_chat_file_size);
        holder.status = (TextView) view.findViewById(R.id.tv_chat_file_status);
        holder.progress = (ProgressBar) view.findViewById(R.id.pb_file_download_progress);
        holder.pcInfo = (TextView) view.findViewById(R.id.tv_file_pc);
        return holder;
    }

}
