/*
 * Shows friend invitations as rows with the inviter's avatar, name, verification message and a
 * status button. Tapping the avatar opens BAUserDetailActivity with the inviter id under
 * "contactID". Tapping the button while the status is 3 builds a BAFriendMsg from the invitation
 * and sends it through BAIMManager. setInvitations replaces the list and refreshes the whole view,
 * and the list passed to it or to the constructor must be non-null because getItemCount calls size
 * on it.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAFriendInvitation;
import com.bellelin.basdk.data.BAFriendMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.ui.holder.InviteItemHolder;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.util.AvatarLoader;

import java.util.ArrayList;

public class FriendInvitationAdapter extends RecyclerView.Adapter {
	public OnItemClickListener itemClickListener;
	private Context context;
	private ArrayList<BAFriendInvitation> invitations;

	public FriendInvitationAdapter(Context context, ArrayList<BAFriendInvitation> invitations) {
		this.context = context;
		this.invitations = invitations;
	}

	public void setItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	private void handleItemClick(InviteItemHolder holder, View v) {
		// itemClickListener must be set before a row is tapped.
		itemClickListener.onItemClick(v, holder.getLayoutPosition());
	}

	public void setInvitations(ArrayList<BAFriendInvitation> invitations) {
		this.invitations = invitations;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return invitations.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((InviteItemHolder) holder, position);
	}

	public InviteItemHolder createHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the layout_* attributes on the item's root are not
		// applied.
		View v = LayoutInflater.from(context).inflate(R.layout.im_item_friend_invite, null);
		return new InviteItemHolder(v);
	}

	public void bindViewHolder(InviteItemHolder holder, int position) {
		holder.itemView.setOnClickListener(v -> {
			handleItemClick(holder, v);
		});
		// The invitation is chosen by the holder's layout position rather than the position
		// argument.
		final BAFriendInvitation invitation = invitations.get(holder.getLayoutPosition());
		BAUser user = BADataHelper.getUserById(context, invitation.getInviterId());
		AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
		holder.name.setText(invitation.getInviterName());
		// String concatenation turns a null message into the text "null".
		holder.info.setText("验证信息: " + invitation.getMessage());
		// Captured as final so the button listener sees the status from bind time. Status 0 shows
		// a disabled "added" label and 1 a disabled "rejected" label. Any other value, 3 or
		// otherwise, shows the enabled agree button.
		final int status = invitation.getStatus();
		if (status == 0) {
			holder.button.setBackground(null);
			holder.button.setText("已添加");
			holder.button.setEnabled(false);
			holder.button.setTextColor(context.getResources().getColor(R.color.colorTextUnFocused));
		} else if (status == 1) {
			holder.button.setBackground(null);
			holder.button.setText("已拒绝");
			holder.button.setEnabled(false);
			holder.button.setTextColor(context.getResources().getColor(R.color.colorTextUnFocused));
		} else {
			holder.button.setBackgroundResource(R.drawable.im_rounded_rectangle_agree);
			holder.button.setText("同意");
			holder.button.setEnabled(true);
			holder.button.setTextColor(context.getResources().getColor(R.color.colorWhite));
		}

		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BAUserDetailActivity.class);
				intent.putExtra("contactID", invitation.getInviterId());
				context.startActivity(intent);
			}
		});

		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only status 3 sends the acceptance (result 0). Any other status just disables
				// the button on click.
				if (status == 3) {
					// This handler neither disables the button nor changes the invitation's
					// status, so the row looks the same until the list is reset.
					holder.button.setEnabled(true);
					BAFriendMsg msg = new BAFriendMsg();
					msg.setSenderId(invitation.getInviterId());
					msg.setSenderName(invitation.getInviterName());
					msg.setInviterAvatar(invitation.getInviterAvatar());
					msg.setContent(invitation.getMessage());
					// The invitation's id travels as the message's ext data, with result 0 and an
					// empty remark.
					msg.setExtData(invitation.getInviteId());
					msg.setResult(0);
					msg.setRemark("");
					BAIMManager.getInstance().sendFriendMsg(msg);
				} else {
					holder.button.setEnabled(false);
				}
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
}
