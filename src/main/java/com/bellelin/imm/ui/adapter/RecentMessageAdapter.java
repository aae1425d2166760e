/*
 * Lists recent normal messages. The sender is looked up in the local database by from id; its name
 * and avatar are shown when found. Each row also shows the subject and a formatted date, plus a
 * point when RecentListLoader reports status 4 for the message id. setMessages swaps the list
 * without notifying the view, and a null list yields zero rows.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.ui.contact.RecentListLoader;
import com.bellelin.imm.ui.holder.RecentItemHolder;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;

import java.util.List;

public class RecentMessageAdapter extends RecyclerView.Adapter {

	public OnItemClickListener itemClickListener;
	private List<BANormalMsg> messages;
	private Context context;

	public RecentMessageAdapter(Context context) {
		this.context = context;
	}

	public void setItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	public void setMessages(List<BANormalMsg> messages) {
		this.messages = messages;
	}

	public BANormalMsg getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public int getItemCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((RecentItemHolder) holder, position);
	}

	public RecentItemHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.im_item_recent, parent, false);
		return new RecentItemHolder(v);
	}

	public void bindViewHolder(RecentItemHolder holder, int position) {
		holder.itemView.setOnClickListener(v -> {
			handleItemClick(holder, v);
		});
		// The message is chosen by the holder's layout position rather than the position argument.
		BANormalMsg msg = getMessage(holder.getLayoutPosition());
		BAUser user = BADataHelper.getUserById(context, msg.getFromID());
		// When the sender is not found, the message's sender name and the default avatar are shown.
		if (user != null) {
			holder.name.setText(user.getName());
			AvatarLoader.getInstance().displayAvatar(context, user, holder.photo);
		} else {
			holder.name.setText(msg.getFromName());
			AvatarLoader.getInstance().displayAvatar(context, null, holder.photo);
		}
		// The status is looked up again on every bind, and only the value 4 shows the point.
		if (RecentListLoader.getRecentStatus(context, msg.getId()) == 4) {
			holder.point.setVisibility(View.VISIBLE);
			holder.point.setBackground(null);
			holder.point.setCompoundDrawables(AppUtils.getScaledDrawable(context, R.drawable.im_mass_msg_point), null, null, null);
		} else {
			// INVISIBLE keeps the point's space in the row.
			holder.point.setVisibility(View.INVISIBLE);
		}
		holder.subName.setVisibility(View.VISIBLE);
		holder.subName.setText(msg.getSubject());
		holder.time.setText(DateUtil.formatTime(msg.getDate(true)));
		// The top marker is always hidden in this list.
		holder.top.setVisibility(View.GONE);
	}

	private void handleItemClick(RecentItemHolder holder, View v) {
		// itemClickListener must be set before a row is tapped.
		itemClickListener.onItemClick(v, holder.getLayoutPosition());
	}

}
