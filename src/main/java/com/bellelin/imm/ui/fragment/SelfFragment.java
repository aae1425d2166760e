/*
 * Shows the signed-in user's avatar, name and note above a list of rows, each of which opens
 * another screen when tapped. onViewCreated binds the rows through holder classes, attaches this
 * fragment as their click listener and registers a broadcast receiver. refreshUserInfo redraws the
 * header from the locally stored user record and ImConfig. It runs on every resume and whenever
 * one of four broadcast actions arrives. The receiver stays registered until onDestroy, and a flag
 * keeps registering and unregistering paired.
 */
package com.bellelin.imm.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.ui.holder.SelfItemHolder;
import com.bellelin.imm.ui.holder.UserInfoHolder;
import com.bellelin.imm.ui.view.BACollectionActivity;
import com.bellelin.imm.ui.view.BADownloadFilesActivity;
import com.bellelin.imm.ui.view.BAModifyNoteActivity;
import com.bellelin.imm.ui.view.BASelfDetailActivity;
import com.bellelin.imm.ui.view.BASelfFileActivity;
import com.bellelin.imm.ui.view.BASettingsActivity;
import com.bellelin.imm.ui.view.BAWebActivity;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ToastUtils;

/**
 * “我”模块/主界面视图/个人信息界面
 */
public class SelfFragment extends TitleBarFragment implements View.OnClickListener {

	/**
	 * The avatar, name and note views come from the UserInfoHolder in initInfos, and every
	 * refreshUserInfo call rewrites them.
	 */
	private ImageView avatarView;
	private TextView nameView;
	private TextView signView;
	
	/**
	 * Row views are kept so setClickListeners can attach this fragment to them; onClick tells them
	 * apart by view id, not by these fields.
	 */
	private View infosView;
	private View noteView;
	private View workSpaceView;
	private View filesTimeView;
	private View filesView;
	private View collectionView;
	private View settingsView;
	
	/**
	 * Reacts to four actions: friend, group and organisation loading finishing, and user info
	 * changing. Any of these may change the current user's stored record, so each one triggers
	 * refreshUserInfo. Any other action that reaches it is ignored.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if ("com.bellelin.imm.getEntireOrgDone".equals(action) || 
					"com.bellelin.imm.getAllFriendDone".equals(action) ||
					"com.bellelin.imm.getAllGroupsDone".equals(action) ||
					"com.bellelin.imm.onUserInfosChanged".equals(action)) {
				
				refreshUserInfo();
			}
			
		}
	};
	/**
	 * Set only after registerReceiver succeeds and cleared only after unregisterReceiver. This
	 * keeps the receiver from being registered twice, which would deliver each broadcast twice.
	 */
	private boolean receiverRegistered = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.im_fragment_self, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initTitleViews(view.findViewById(R.id.view_self_title));
		titleName.setText(R.string.im_navigation_self);
		
		// All rows must be bound before setClickListeners, which dereferences every row field.
		initInfos(view);
		initNote(view);
		initWorkSpace(view);
		initFilesTime(view);
		initFiles(view);
		initCollection(view);
		initSettings(view);
		
		setClickListeners();
		
		// The receiver is registered here and released only in onDestroy, so refreshes continue
		// while the fragment exists, even when it is not visible.
		registerRefreshReceiver();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Refreshing on each resume picks up changes made while another screen was in front.
		refreshUserInfo();
	}

	private void initInfos(View view) {
		
		UserInfoHolder holder = new UserInfoHolder(view.findViewById(R.id.view_self_infos));
		avatarView = holder.photo;
		nameView = holder.name;
		signView = holder.subName;
		infosView = holder.itemView;
	}
	
	private void initNote(View view) {
		
		SelfItemHolder holder = new SelfItemHolder(view.findViewById(R.id.view_self_note));
		holder.icon.setImageResource(R.drawable.im_self_item_note);
		holder.name.setText(R.string.im_self_item_note);
		noteView = holder.itemView;
	}
	
	private void initWorkSpace(View view) {
		
		SelfItemHolder holder = new SelfItemHolder(view.findViewById(R.id.view_self_work_space));
		holder.icon.setImageResource(R.drawable.im_self_item_workspace);
		holder.name.setText(R.string.im_self_item_workspace);
		workSpaceView = holder.itemView;
	}
	
	private void initFilesTime(View view) {
		
		SelfItemHolder holder = new SelfItemHolder(view.findViewById(R.id.view_self_files_time));
		holder.icon.setImageResource(R.drawable.im_self_item_files);
		holder.name.setText(R.string.im_self_item_files);
		filesTimeView = holder.itemView;
	}

	/**
	 * Uses the same icon and label as the files-time row; the two rows differ only in the activity
	 * onClick opens.
	 */
	private void initFiles(View view) {

		SelfItemHolder holder = new SelfItemHolder(view.findViewById(R.id.view_self_files));
		holder.icon.setImageResource(R.drawable.im_self_item_files);
		holder.name.setText(R.string.im_self_item_files);
		filesView = holder.itemView;
	}
	
	private void initCollection(View view) {
		
		SelfItemHolder holder = new SelfItemHolder(view.findViewById(R.id.view_self_collection));
		holder.icon.setImageResource(R.drawable.im_self_item_collection);
		holder.name.setText(R.string.im_self_item_collection);
		collectionView = holder.itemView;
	}
	
	private void initSettings(View view) {
		
		SelfItemHolder holder = new SelfItemHolder(view.findViewById(R.id.view_self_settings));
		holder.icon.setImageResource(R.drawable.im_self_item_settings);
		holder.name.setText(R.string.im_self_item_settings);
		settingsView = holder.itemView;
	}
	
	/**
	 * Looks up the current user's record by the id in ImConfig; the record may be null. The name
	 * always comes from ImConfig, not from the record. The avatar loader receives the record, null
	 * or not.
	 */
	private void refreshUserInfo() {
		
		BAUser userInfo = BADataHelper.getUserById(getActivity(), ImConfig.getInstance().getUserId());
		AvatarLoader.getInstance().displayAvatar(getActivity(), userInfo, avatarView);
		nameView.setText(ImConfig.getInstance().getUserName());
		// The note is shown, with emoji parsed, only when a record exists and its note is
		// non-empty. Otherwise the text is cleared and the view is collapsed with GONE, so the
		// header shrinks instead of leaving a blank line.
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getNote())) {
			signView.setText(EmojiManager.getInstance().parse(userInfo.getNote()));
			signView.setVisibility(View.VISIBLE);
		} else {
			signView.setText("");
			signView.setVisibility(View.GONE);
		}
	}
	
	private void setClickListeners() {
		
		infosView.setOnClickListener(this);
		noteView.setOnClickListener(this);
		workSpaceView.setOnClickListener(this);
		filesTimeView.setOnClickListener(this);
		filesView.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		settingsView.setOnClickListener(this);
	}

	private void registerRefreshReceiver() {
		
		if (receiverRegistered) {
			return;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bellelin.imm.getAllFriendDone");
		filter.addAction("com.bellelin.imm.getAllGroupsDone");
		filter.addAction("com.bellelin.imm.getEntireOrgDone");
		filter.addAction("com.bellelin.imm.onUserInfosChanged");
		getActivity().registerReceiver(refreshReceiver, filter);
		
		receiverRegistered = true;
	}
	
	private void unregisterRefreshReceiver() {
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this returns early when registration never happened.
		if (!receiverRegistered) {
			return;
		}
		
		getActivity().unregisterReceiver(refreshReceiver);
		receiverRegistered = false;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.view_self_infos :
				// Without a local record for the current user the tap is ignored, and the detail
				// screen is not opened.
				if (BADataHelper.getUserById(getContext(), ImConfig.getInstance().getUserId()) == null) {
					return;
				} else {
					startActivity(new Intent(getActivity(), BASelfDetailActivity.class));
				}
				break;
			// Example: edit permission 6 (binary 110) & 4 = 4, so the note editor opens;
			// permission 3 (binary 011) & 4 = 0, so only the toast is shown.
			case R.id.view_self_note :
				// 第 3 位为修改备注的权限
				if ((ImConfig.getInstance().getUserInfoEditAce() & 4) == 0) {
					ToastUtils.showToastRes(R.string.im_forbid_modify_note);
					return;
				} else {
					startActivity(new Intent(getActivity(), BAModifyNoteActivity.class));
				}
				break;
			case R.id.view_self_work_space :
				Intent intentWebAPP = new Intent(getActivity(), BAWebActivity.class);
				// The web server value from ImConfig is turned into a string by concatenation and
				// becomes the intent data that BAWebActivity receives.
				intentWebAPP.setData(Uri.parse("" + ImConfig.getInstance().getWebServer()));
				startActivity(intentWebAPP);
				break;
			case R.id.view_self_files_time :
				Intent intent = new Intent(getContext(), BASelfFileActivity.class);
				startActivity(intent);
				break;
			case R.id.view_self_files :
				Intent intent1 = new Intent(getContext(), BADownloadFilesActivity.class);
				startActivity(intent1);
				break;
			case R.id.view_self_collection :
				startActivity(new Intent(getContext(), BACollectionActivity.class));
				break;
			case R.id.view_self_settings :
				startActivity(new Intent(getContext(), BASettingsActivity.class));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		
		// Unregistering before super.onDestroy, while the fragment is still attached, lets
		// getActivity() return the activity the receiver was registered on.
		unregisterRefreshReceiver();
		super.onDestroy();
	}
}
