/*
 * Binds each entry of a merged-forward record into a row showing the sender's avatar with rounded
 * corners, the sender name followed by the formatted date, and a content view that
 * MergeForwardViewFactory builds for that entry.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.chat.MergeForwardViewFactory;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;

public class MergeForwardAdapter extends BaseRecyclerAdapter<BAMergeForwardingBean.DataBean> {
    public MergeForwardAdapter(int resId, Context context) {
        super(resId, context);
    }

    @Override
    public void convert(RecyclerViewHolder holder, BAMergeForwardingBean.DataBean item, int position) {
        ImageView userPhoto = (ImageView) holder.getView(R.id.iv_chat_user_photo);
        TextView userName = (TextView) holder.getView(R.id.tv_chat_user_name);
        LinearLayout chat_msg_content = (LinearLayout) holder.getView(R.id.ll_container);
        // The sender's user record is looked up in local storage by the entry's sender id for the
        // avatar.
        BAUser baUser = BADataHelper.getUserById(getContext(), item.getFromId());
        AvatarLoader.getInstance().displayAvatarWithRadius(getContext(), baUser, userPhoto, 15.0F);
        String timeStr = DateUtil.formatTime(item.getDate(true));
        userName.setText(item.getFromName() + " (" + timeStr + ")");
        // The container is emptied before the new content view is added, because a recycled row
        // would otherwise keep its old content too.
        chat_msg_content.removeAllViews();
        chat_msg_content.addView(new MergeForwardViewFactory(getContext(), item).createView());
    }
}
