/*
 * Binds meeting groups into rows. Each row shows the member count, a horizontal strip of at most
 * three overlapping avatars, a five-column grid of all members and a join button. Tapping any
 * avatar in the strip toggles that row's grid between shown and hidden. The join button is gray
 * and not clickable at nine or more members; otherwise it is green and passes the group to
 * JoinListener. convert overwrites the three view fields on every bind, so they always refer to
 * the most recently bound row, and showAvatars depends on convert having just set them.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.data.MeetingGroup;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.util.AvatarLoader;

import java.util.List;

public class GroupAvatarAdapter extends BaseRecyclerAdapter<MeetingGroup> {
	/**
	 * Public, and after each bind it refers to the grid of the last bound row, not to any
	 * particular group.
	 */
	public RecyclerView allAvatarView; // 显示全部成员
	private RecyclerView superimposedAvatarView; // 顶端最多显示三个用户头像
	private Button joinButton;
	public JoinListener listener;

	public GroupAvatarAdapter(int layoutId, Context context) {
		super(layoutId, context);
	}

	@Override
	public void convert(RecyclerViewHolder holder, MeetingGroup data, int position) {
		// The group's member list must be non-null; it feeds the count, both avatar adapters and
		// the join check.
		holder.setText(R.id.tv_currentNum, data.getMembers().size() + "人");
		superimposedAvatarView = (RecyclerView) holder.getView(R.id.rv_superimposedAvatar);
		allAvatarView = (RecyclerView) holder.getView(R.id.rv_allAvatar);
		joinButton = (Button) holder.getView(R.id.btn_join);
		showAvatars(data.getMembers());
		// The color depends on this group's member count. With 9 or more members the button
		// turns gray.
		joinButton.setOnClickListener(v -> {
			handleJoinClick(data, v);
		});
		// setOnClickListener makes a view clickable, so setClickable must come after it for the
		// gray state to stay unclickable.
		if (data.getMembers().size() >= 9) {
			joinButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_c1));
			joinButton.setClickable(false);
		} else {
			joinButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_green_00));
			joinButton.setClickable(true);
		}

	}

	private void handleJoinClick(MeetingGroup data, View v) {
		// listener must be set through setListener before the button can be tapped.
		listener.OnClick(data);
	}

	private void showAvatars(List<BAUser> list) {
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		superimposedAvatarView.setLayoutManager(manager);
		SuperimposedAvatarAdapter superimposedAvatarAdapter = new SuperimposedAvatarAdapter(R.layout.im_user_photo_item3, getContext());
		superimposedAvatarView.setAdapter(superimposedAvatarAdapter);
		// Copied into a local so each strip's click toggles its own row's grid. The field would
		// point at whichever row was bound last.
		RecyclerView rowAllAvatarView = allAvatarView;
		superimposedAvatarAdapter.setItemClickListener((view, position) -> {
			toggleAllAvatars(rowAllAvatarView);
		});
		superimposedAvatarAdapter.setData(list);
		// Five columns per row, so seven members fill one row of 5 and a second row of 2.
		allAvatarView.setLayoutManager(new GridLayoutManager(getContext(), 5));
		MemberAvatarAdapter allAvatarAdapter = new MemberAvatarAdapter(R.layout.im_user_photo_item2, list, getContext());
		allAvatarView.setAdapter(allAvatarAdapter);
	}

	/**
	 * 展开或收起全部头像列表
	 */
	private void toggleAllAvatars(View view, int position) {
		// Acts on the grid held in the field, which belongs to the last bound row rather than a
		// tapped one.
		toggleAllAvatars(allAvatarView);
	}

	private void toggleAllAvatars(RecyclerView grid) {
		// Any state other than GONE, including INVISIBLE, becomes GONE.
		if (grid.getVisibility() == View.GONE) {
			grid.setVisibility(View.VISIBLE);
		} else {
			grid.setVisibility(View.GONE);
		}
	}

	class SuperimposedAvatarAdapter extends BaseRecyclerAdapter<BAUser> {

		public SuperimposedAvatarAdapter(int layoutId, Context context) {
			super(layoutId, context);
		}

		@Override
		public int getItemCount() {
			// Caps the strip at three items: two members give 2 rows, five members give 3.
			if (getData().size() < 3) {
				return super.getItemCount();
			} else {
				return 3;
			}
		}

		@Override
		public void convert(RecyclerViewHolder holder, BAUser data, int position) {
			RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_item);
			ImageView avatar = (ImageView) holder.getView(R.id.iv_user_photo);
			ImageView circleMask = (ImageView) holder.getView(R.id.civ_mask);
			ImageView moreIcon = (ImageView) holder.getView(R.id.iv_more);
			AvatarLoader.getInstance().displayAvatar(avatar.getContext(), data, avatar);
			// The third slot gets the mask and the more icon whenever it is shown, including when
			// the group has exactly three members.
			if (position == 2) {
				moreIcon.setVisibility(View.VISIBLE);
				circleMask.setVisibility(View.VISIBLE);
			} else {
				moreIcon.setVisibility(View.GONE);
				circleMask.setVisibility(View.GONE);
			}
			// Both branches give every shown avatar except the last a right margin of -5 pixels,
			// so each overlaps the next. With two members only position 0 is shifted; with three
			// or more, positions 0 and 1 are shifted.
			if (getItemCount() < 3) {
				if (position != getItemCount() - 1) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
							, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, -(int) 5, 0);
					relativeLayout.setLayoutParams(params);
				}
			} else {
				if (position != 2) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
							, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, -(int) 5, 0);
					relativeLayout.setLayoutParams(params);
				}
			}
		}
	}

	class MemberAvatarAdapter extends BaseRecyclerAdapter<BAUser> {
		public MemberAvatarAdapter(int layoutId, List<BAUser> data, Context context) {
			super(layoutId, data, context);
		}

		@Override
		public void convert(RecyclerViewHolder holder, BAUser data, int position) {
			// Each grid cell shows the member's name and avatar.
			holder.setText(R.id.tv_user_name, data.getName());
			ImageView avatar = (ImageView) holder.getView(R.id.iv_user_photo);
			AvatarLoader.getInstance().displayAvatar(avatar.getContext(), data, avatar);
		}
	}

	public void setListener(JoinListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the whole MeetingGroup whose join button was tapped.
	 */
	public interface JoinListener {
		void OnClick(MeetingGroup data);
	}


}
