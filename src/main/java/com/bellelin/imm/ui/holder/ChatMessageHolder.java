/*
 * Caches the shared views of one chat-message row for RecyclerView: notice text, time, selection
 * icon, sender photo and name, content layouts, info and flag text. The constructor finds these by
 * id once. The attachHolder and destructTimer fields are not touched by the constructor and start
 * null.
 */
package com.bellelin.imm.ui.holder;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;
import com.bellelin.imm.chat.AttachTitleView;

public class ChatMessageHolder extends RecyclerView.ViewHolder {

    public TextView noticeContent;
    public TextView time;
    public ImageView selectIcon;
    public ImageView userPhoto;
    public TextView userName;
    public LinearLayout contentLayout;
    public TextView info;
    public TextView flag;
    public RelativeLayout allInfoLayout;
    public LinearLayout contentContainer;
    /**
     * Not looked up in the constructor, so it stays null until assigned.
     */
    public AttachTitleView attachHolder;
    /** The running self-destruct countdown of the opened message this row shows, if any. */
    public CountDownTimer destructTimer;


    public ChatMessageHolder(View view) {
        super(view);
        noticeContent = (TextView) view.findViewById(R.id.tv_chat_notice_msg_content);
        time = (TextView) view.findViewById(R.id.tv_chat_msg_time);
        selectIcon = (ImageView) view.findViewById(R.id.iv_chat_msg_select_icon);
        userPhoto = (ImageView) view.findViewById(R.id.iv_chat_user_photo);
        userName = (TextView) view.findViewById(R.id.tv_chat_user_name);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_msg_content);
        info = (TextView) view.findViewById(R.id.tv_chat_msg_info);
        flag = (TextView) view.findViewById(R.id.tv_chat_msg_flag);
        allInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_msg_all_info);
        contentContainer = (LinearLayout) view.findViewById(R.id.ll_chat_msg_content_container);
    }
}
