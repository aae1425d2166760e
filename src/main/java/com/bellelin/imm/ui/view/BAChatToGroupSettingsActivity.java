package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.SettingItemHolder;
import com.bellelin.imm.ui.widget.ActionSheetDialog;
import com.bellelin.imm.util.AvatarLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;

/**
 * Settings of a group or discussion chat: its members, name, notice, description, my nickname in
 * it, its files, handing it over, admins and muting (owner), removing members (owner and admins)
 * and leaving or dissolving (owner). Returns RESULT_OK with
 * "groupName" after a rename and "isExit" after leaving, as the chat screen reads them.
 */
public class BAChatToGroupSettingsActivity extends BABaseActivity {
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_REMOVE = 2;
    private static final int MAX_PHOTOS = 5;

    TextView tvAllMemberTitle;
    TextView tvGroupMemberCount;
    TextView tvExitGroup;
    LinearLayout llGroupMemberPhotos;
    LinearLayout llGroupMembers;
    LinearLayout llOwnerFun;
    LinearLayout llMute;

    private BAGroup group;
    private boolean isOwner;
    private final Map<String, String> nickNames = new HashMap<>();
    /**
     * Shows the member list when it comes (416), and asks for it again when members were added or
     * removed.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!group.getID().equals(intent.getStringExtra("groupID"))) {
                return;
            }
            if ("com.bellelin.imm.onGetGroupMembers".equals(intent.getAction())) {
                showMembers();
            } else {
                BAIMManager.getInstance().fetchGroupMembers(group.getID());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_chat_to_group_setting);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chat_setting_title));
        titleName.setText(R.string.im_chat_settings);
        group = BADataHelper.getGroupById(this, getIntent().getStringExtra("contactID"));
        if (group == null) {
            finish();
            return;
        }
        isOwner = ImConfig.getInstance().getUserId().equals(group.getOwnerID());
        IntentFilter filter = new IntentFilter("com.bellelin.imm.onGetGroupMembers");
        filter.addAction("com.bellelin.imm.onAddMembers");
        filter.addAction("com.bellelin.imm.onDeleteMembers");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        llGroupMembers.setOnClickListener(v -> open(BAGroupMembersActivity.class, 0));
        addRow(llOwnerFun, R.string.im_text_group_name, v -> open(BAModifyGroupNameActivity.class, REQUEST_NAME));
        addRow(llOwnerFun, R.string.im_text_group_notice, v -> startActivity(intentFor(BAModifyGroupNoticeActivity.class)
                .putExtra(BAModifyGroupNoticeActivity.INTENT_KEY_IS_EDITE, isOwner)));
        addRow(llOwnerFun, R.string.im_text_group_desc, v -> open(BAModifyGroupDescActivity.class, 0));
        addRow(llOwnerFun, R.string.im_text_group_nickname, v -> startActivity(intentFor(BAModifyGroupNicknameActivity.class)
                .putExtra(BAModifyGroupNicknameActivity.INTENT_KEY_GROUP_NICKNAME, nickNames.get(ImConfig.getInstance().getUserId()))));
        addRow(llOwnerFun, R.string.im_group_resource, v -> open(BAGroupResourceActivity.class, 0));
        List<String> managerIds = new ArrayList<>();
        BADataHelper.loadGroupMembers(this, group.getID(), null, managerIds, null, null);
        if (isOwner) {
            addRow(llOwnerFun, R.string.im_click_change_owner, v -> startActivity(intentFor(BAGroupMembersActivity.class)
                    .putExtra("selectMode", BAGroupMembersActivity.MODE_CHANGE_OWNER)));
            addRow(llOwnerFun, R.string.im_click_set_manager, v -> startActivity(intentFor(BAGroupMembersActivity.class)
                    .putExtra("selectMode", BAGroupMembersActivity.MODE_SET_MANAGER)));
        }
        if (isOwner || managerIds.contains(ImConfig.getInstance().getUserId())) {
            // Mode 2 picks several members (the owner, and for an admin the admins, left out).
            addRow(llOwnerFun, R.string.im_group_remove_members, v -> startActivityForResult(intentFor(BAGroupMembersActivity.class)
                    .putExtra("selectMode", 2), REQUEST_REMOVE));
        }
        if (isOwner) {
            addRow(llMute, R.string.im_group_mute, v -> startActivity(intentFor(BAGroupMembersActivity.class)
                    .putExtra("selectMode", BAGroupMembersActivity.MODE_MUTE)));
        }
        tvExitGroup.setText(isOwner ? R.string.im_group_dissolve : R.string.im_group_quit);
        tvExitGroup.setOnClickListener(v -> new ActionSheetDialog(this)
                .setConfirmColor(R.color.colorPopupItemEnable)
                .addHeaderItem(tvExitGroup.getText().toString(), R.color.colorPopupItemDisable, true)
                .addItem(getString(R.string.im_text_ensure), R.color.colorPopupItemConfirm)
                .setOnItemClickListener(this::onExitConfirmed)
                .show());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (group != null) {
            showMembers();
        }
    }

    private void showMembers() {
        List<BAUser> members = new ArrayList<>();
        nickNames.clear();
        BADataHelper.loadGroupMembers(this, group.getID(), members, null, nickNames, null);
        tvGroupMemberCount.setText(String.valueOf(members.size()));
        llGroupMemberPhotos.removeAllViews();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < members.size() && i < MAX_PHOTOS; i++) {
            ImageView photo = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            llGroupMemberPhotos.addView(photo, params);
            AvatarLoader.getInstance().displayAvatar(this, members.get(i), photo);
        }
    }

    private void addRow(ViewGroup parent, int label, View.OnClickListener listener) {
        View row = getLayoutInflater().inflate(R.layout.im_contact_row, parent, false);
        SettingItemHolder holder = new SettingItemHolder(row);
        holder.name.setText(label);
        row.setOnClickListener(listener);
        parent.addView(row);
    }

    private Intent intentFor(Class<?> screen) {
        return new Intent(this, screen).putExtra("contactID", group.getID());
    }

    private void open(Class<?> screen, int requestCode) {
        startActivityForResult(intentFor(screen), requestCode);
    }

    private void onExitConfirmed(int position) {
        // Position 0 is the header; only the confirm item leaves.
        if (position != 1) {
            return;
        }
        if (isOwner) {
            // The group handler's requestQuitGroup sends the dissolve command (404); quitGroup
            // sends the leave command (402).
            SdkManager.getInstance().getGroupHandler().requestQuitGroup(group);
        } else {
            BAIMManager.getInstance().quitGroup(group.getID());
        }
        setResult(RESULT_OK, new Intent().putExtra("isExit", true));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (group != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REMOVE && resultCode == RESULT_OK && data != null) {
            List<BAUser> users = new ArrayList<>();
            for (String id : data.getStringExtra("selectResult").split(",")) {
                users.add(BADataHelper.getUserById(this, id));
            }
            SdkManager.getInstance().getGroupHandler().requestRemoveGroupUsers(group, users);
        }
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra(BAModifyGroupNameActivity.INTENT_KEY_GROUP_NAME);
            if (!TextUtils.isEmpty(name)) {
                setResult(RESULT_OK, new Intent().putExtra("groupName", name));
            }
        }
    }
}
