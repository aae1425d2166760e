/*
 * Binds meeting members into rows that show each member's avatar and name. Both are read from the
 * member's user object, which must therefore be non-null.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bellelin.basdk.data.MeetingMember;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.util.AvatarLoader;

public class UserPhotoAdapter extends BaseRecyclerAdapter<MeetingMember> {
	public UserPhotoAdapter(int layoutId, Context context) {
		super(layoutId, context);
	}

	@Override
	public void convert(RecyclerViewHolder holder, MeetingMember data, int position) {
		ImageView avatar = (ImageView) holder.getView(R.id.iv_user_photo);
		AvatarLoader.getInstance().displayAvatar(avatar.getContext(), data.getUser(), avatar);
		holder.setText(R.id.tv_user_name, data.getUser().getName());

	}

}
