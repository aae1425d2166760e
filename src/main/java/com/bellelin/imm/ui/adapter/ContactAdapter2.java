/*
 * Displays a list of users as contact rows. Each row shows a remark name if one is set, otherwise
 * the user's name, plus an avatar, an optional owner or manager label and an optional selection
 * dot that depends on the selector's mode. Callers fill the data through the setters before
 * binding. No setter calls notifyDataSetChanged, so the caller must refresh the list afterwards.
 * getItemViewType ranks each row 0, 1 or 2 from the viewer's group role, but createHolder ignores
 * the view type, so every row uses the same layout.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.holder.ContactItemHolder;
import com.bellelin.imm.util.AvatarLoader;

import java.util.List;
import java.util.Map;

public class ContactAdapter2 extends RecyclerView.Adapter {
	public OnItemClickListener itemClickListener;
	private Context context;
	private BAGroup group;
	/**
	 * May be null. Both bindViewHolder and getItemViewType check for null before calling contains.
	 */
	private List<String> managerIds;
	private List<BAUser> contacts;
	// 用于选择时判断
	private ContactSelector selectModel;
	// 选中的成员
	private List<String> selectedIds;
	/**
	 * Only the keys are read, in getItemViewType, where a present key turns an actionable row into
	 * type 0.
	 */
	private Map<String, String> hiddenIds;
	// 备注信息
	private Map<String, String> remarkNames;


	public ContactAdapter2(Context context, ContactSelector selectModel) {
		this.context = context;
		this.selectModel = selectModel;
	}

	public void setContacts(List<BAUser> contacts) {
		this.contacts = contacts;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setGroup(BAGroup group) {
		this.group = group;
	}

	public void setManagerIds(List<String> managerIds) {
		this.managerIds = managerIds;
	}

	public void setRemarkNames(Map<String, String> remarkNames) {
		this.remarkNames = remarkNames;
	}

	public void setHiddenIds(Map<String, String> hiddenIds) {
		this.hiddenIds = hiddenIds;
	}

	public void setItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * Throws if contacts is null or the position is out of range.
	 */
	public BAUser getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public int getItemCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ContactItemHolder) holder, position);
	}

	public ContactItemHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_contact, parent, false);
		return new ContactItemHolder(v);
	}

	public void bindViewHolder(ContactItemHolder holder, int position) {
		final BAUser user = getContact(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens rather than when the row is bound,
				// so moves after binding are taken into account. itemClickListener must be set
				// before any row is tapped.
				itemClickListener.onItemClick(v, holder.getLayoutPosition());
			}
		});
		// remarkNames must be non-null here. A missing or empty remark, such as "", falls back to
		// the user's own name.
		String remarkName = remarkNames.get(user.getID());
		String name = TextUtils.isEmpty(remarkName) ? user.getName() : remarkName;
		holder.name.setText(name);
		holder.nameInfo.setVisibility(View.GONE);
		holder.subName.setVisibility(View.GONE);
		// The avatar comes from a fresh lookup of the id in the local database, not from the
		// BAUser held in the list.
		AvatarLoader.getInstance().displayAvatar(context, BADataHelper.getUserById(context, user.getID()), holder.image);
		holder.info.setVisibility(View.GONE);
		holder.divider.setVisibility(View.VISIBLE);
		// In group call and group meeting modes the dot starts visible. It is then hidden for the
		// logged-in user and for every id already in selectedIds. Hiding changes only visibility,
		// so the selected or unselected image is still set.
		if (selectModel.getSelectMode() == BAContact.SELECT_MODE_GROUP_CALL || selectModel.getSelectMode() == BAContact.SELECT_MODE_GROUP_MEET) {
			holder.fun.setVisibility(View.VISIBLE);

			if (user.getID().equals(BAIMManager.getInstance().getLoginInfo().getUserID())) {
				holder.fun.setVisibility(View.GONE);
			}
			// Linear scan of selectedIds, which must be non-null in these two modes.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (selectedIds.get(i).equals(user.getID())) {
					holder.fun.setVisibility(View.GONE);
				}
			}
			if (selectModel.isUserSelected(user.getID())) {
				holder.fun.setImageResource(R.drawable.im_item_point_selected);
			} else {
				holder.fun.setImageResource(R.drawable.im_item_point_unselected);
			}
		} else if (selectModel.getSelectMode() == BAContact.SELECT_MODE_MULTI && !selectModel.isInExcludedList(user.getID())) {
			holder.fun.setVisibility(View.VISIBLE);
			if (selectModel.isUserSelected(user.getID())) {
				holder.fun.setImageResource(R.drawable.im_item_point_selected);
			} else {
				holder.fun.setImageResource(R.drawable.im_item_point_unselected);
			}
			holder.info.setText("");
			// When there is no group, or the group's type is 2, the else branch hides the dot, so
			// multi-select offers nothing for that row. Otherwise ordinary members keep a visible
			// dot beside an empty label.
			if (group != null && group.getType() != 2) {
				holder.info.setVisibility(View.VISIBLE);
				if (user.getID().equals(group.getOwnerID())) {
					holder.info.setText(R.string.im_text_group_owner);
					//群主不能选择
					holder.fun.setVisibility(View.GONE);
				} else if (managerIds != null && managerIds.contains(user.getID())) {
					holder.info.setText(R.string.im_text_group_manager);
					//群成员不能选择自己
					if (user.getID().equals(BAIMManager.getInstance().getLoginInfo().getUserID())) {
						holder.fun.setVisibility(View.GONE);
					}
					//非群主不可以给群管理员点开单选框
					if (!BAIMManager.getInstance().getLoginInfo().getUserID().equals(group.getOwnerID())) {
						holder.fun.setVisibility(View.GONE);
					} else {
						holder.fun.setVisibility(View.VISIBLE);
					}
				}
			} else {
				holder.fun.setVisibility(View.GONE);
			}
		} else {
			// Modes other than group call, group meeting and multi-select, or an excluded user in
			// multi mode, show only role labels and never a dot.
			holder.info.setText("");
			if (group != null && group.getType() != 2) {
				holder.info.setVisibility(View.VISIBLE);
				if (user.getID().equals(group.getOwnerID())) {
					holder.info.setText(R.string.im_text_group_owner);
				} else if (managerIds != null && managerIds.contains(user.getID())) {
					holder.info.setText(R.string.im_text_group_manager);
				}
			}
			holder.fun.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// contacts must be non-null. When it is not empty, group must also be non-null, and
		// hiddenIds must be non-null whenever the viewer is the owner or a manager. The result is
		// 2 for rows the viewer cannot act on, 0 for hidden ids and 1 otherwise. For example, a
		// manager viewing an ordinary member whose id is a key in hiddenIds gets 0.
		if (!contacts.isEmpty()) {
			BAUser user = getContact(position);
			if (ImConfig.getInstance().getUserId().equals(group.getOwnerID())) {
				if (ImConfig.getInstance().getUserId().equals(user.getID())) {
					return 2;
				} else {
					if (hiddenIds.containsKey(user.getID())) {
						return 0;
					} else {
						return 1;
					}
				}
			} else if (managerIds != null && managerIds.contains(ImConfig.getInstance().getUserId())) {
				if (user.getID().equals(group.getOwnerID()) || (managerIds != null && managerIds.contains(user.getID()))) {
					return 2;
				} else {
					if (hiddenIds.containsKey(user.getID())) {
						return 0;
					} else {
						return 1;
					}
				}

			}
		}
		return 2;
	}
}
