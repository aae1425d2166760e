/*
 * Lists recent commands as rows showing a fixed icon, the subject, the sender's name and a
 * formatted time. A point drawable is shown for any command type other than 1. setCommands swaps
 * the list without notifying the view, and a null list simply yields zero rows.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.ui.holder.RecentItemHolder;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.DateUtil;

import java.util.List;

public class RecentCommandAdapter extends RecyclerView.Adapter {
	public OnItemClickListener itemClickListener;
	private List<BAAVCmd> commands;
	private Context context;


	public RecentCommandAdapter(Context context) {
		this.context = context;

	}

	public void setItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	public void setCommands(List<BAAVCmd> commands) {
		this.commands = commands;
	}

	public BAAVCmd getCommand(int position) {
		return commands.get(position);
	}

	@Override
	public int getItemCount() {
		return commands == null ? 0 : commands.size();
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
		// Every row gets the click-state background right after inflation, before any binding.
		v.setBackgroundResource(R.drawable.im_recent_click);
		return new RecentItemHolder(v);
	}

	public void bindViewHolder(RecentItemHolder holder, int position) {
		holder.itemView.setOnClickListener(v -> {
			handleItemClick(holder, v);
		});
		// The command is chosen by the holder's layout position rather than the position argument.
		BAAVCmd command = getCommand(holder.getLayoutPosition());
		holder.photo.setImageResource(R.drawable.im_recent_living_icon);
		holder.name.setText(command.getSubject());
		holder.subName.setText(command.getSenderName());
		holder.subName.setVisibility(View.VISIBLE);
		// The start time (kept as the command's extra) is divided by 1000 before formatting, so
		// 1234567890123 becomes 1234567890.
		holder.time.setText(DateUtil.formatTime(Long.parseLong(command.getExtra()) / 1000));
		// The top marker is always hidden in this list.
		holder.top.setVisibility(View.GONE);
		if (command.getType() == 1) {
			// INVISIBLE rather than GONE keeps the point's space, so type 1 rows lay out like the
			// others.
			holder.point.setVisibility(View.INVISIBLE);
		} else {
			holder.point.setVisibility(View.VISIBLE);
			holder.point.setBackground(null);
			holder.point.setCompoundDrawables(AppUtils.getScaledDrawable(context, R.drawable.im_mass_msg_point), null, null, null);
		}
	}

	private void handleItemClick(RecentItemHolder holder, View v) {
		// itemClickListener must be set before a row is tapped.
		itemClickListener.onItemClick(v, holder.getLayoutPosition());
	}

}
