/*
 * Shows one contact's profile and the actions available on it: chat, add or delete as friend, view
 * more details and manage friend groupings. onCreate reads the contact ID from the "contactID"
 * extra, loads the cached user through BADataHelper, asks BAIMManager for fresh data, registers a
 * receiver and then fills every row through bindViews. The user field is the shared state: each
 * bind method reads it and tolerates null, and the receiver replaces it and rebinds when a
 * fetchUserInfos broadcast arrives. The grouping row is bound in onResume instead, so it reflects
 * changes made on the grouping screen.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ToastUtils;

import java.util.List;

/**
 * 名称：用户详情Activity<br>
 * 功能：显示用户的基本好友信息，及对其进行相关的操作：如：发起聊天，添加为好友，进入更多信息界面<br>
 */

public class BAUserDetailActivity extends BABaseActivity {

    /**
     * 当前用户的ID
     */
    private String currentUserId;
    /**
     * 用户联系人的ID
     */
    private String contactId;
    /**
     * 用户
     */
    private BAUser user;
    /**
     * 当前Activity的上下文
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_user_detail);
        this.context = this;
        initTitleBar(findViewById(R.id.view_user_infos_title));
        titleName.setText(R.string.im_user_detail_infos);
        currentUserId = ImConfig.getInstance().getUserId();
        contactId = getIntent().getStringExtra("contactID");
        // May be null if the contact is not cached yet; the bind methods then leave their rows
        // empty until a refresh reloads the user.
        user = BADataHelper.getUserById(this, contactId);

        //获取最新的用户联系人基本信息
        BAIMManager.getInstance().updateMessage(contactId, BAUser.DEFAULT_FIELDS);
        //在打开其他页面后，通过接收广播重获结果
        registerUserInfoReceiver();
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so grouping changes made in
        // BAFriendGroupingsActivity show up without reloading the user.
        bindGroupingItem();
    }

    /**
     * 方法名称：registerUserInfoReceiver<br>
     * 功能：注册用户信息及好友相关的广播<br>
     */
    private void registerUserInfoReceiver() {
        // The three invite actions and deleteFriend only rebind the friend button in the receiver;
        // fetchUserInfos alone reloads the user.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.fetchUserInfos");
        filter.addAction("com.bellelin.imm.deleteFriend");
        filter.addAction("com.bellelin.imm.inviteFriendMD");
        filter.addAction("com.bellelin.imm.inviteFriendPIVR");
        filter.addAction("com.bellelin.imm.inviteFriendNIVR");
        registerReceiver(userInfoReceiver, filter);
    }

    /**
     * 方法名称：unregisterUserInfoReceiver<br>
     * 功能：取消注册<br>
     */
    private void unregisterUserInfoReceiver() {
        // Matches the single registration made in onCreate and is called only from onDestroy.
        unregisterReceiver(userInfoReceiver);
    }

    /**
     * fetchUserInfos reloads the user and rebinds every row; deleteFriend shows a toast and
     * rebinds the button; any other registered action just rebinds the button, which queries
     * isFriend again.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.fetchUserInfos".equals(intent.getAction())) {
                user = BADataHelper.getUserById(context, contactId);
                bindViews();
            } else if ("com.bellelin.imm.deleteFriend".equals(intent.getAction())) {
                ToastUtils.showToastRes(R.string.im_text_delete_success);
                bindAddFriendButton();
            } else {
                bindAddFriendButton();
            }
        }
    };

    /**
     * 方法名称：bindViews<br>
     * 功能：绑定Views<br>
     */
    private void bindViews() {
        bindBaseInfo();
        bindDeptItem();
        bindJobItem();
        bindMobileItem();
        bindMoreInfoItem();
        bindAddFriendButton();
        bindSendMessageButton();
        // Job number and room number share one slot: if the user is unknown or has no job number,
        // the room number row shows and the job number row is hidden; otherwise the job number
        // shows and the room number row is hidden.
        if (user == null || TextUtils.isEmpty(user.getJobNumber())) {
            bindRoomNoItem();
            findViewById(R.id.view_user_job_num).setVisibility(View.GONE);
        } else {
            bindJobNumItem();
            findViewById(R.id.view_user_room_no).setVisibility(View.GONE);
        }
    }

    /**
     * 方法名称：bindBaseInfo<br>
     * 功能：绑定基本信息，如：头像，姓名，部门<br>
     */
    private void bindBaseInfo() {
        View baseInfoView = findViewById(R.id.view_user_base_infos);
        ImageView userPhoto = (ImageView) baseInfoView.findViewById(R.id.iv_user_photo);
        TextView userName = (TextView) baseInfoView.findViewById(R.id.tv_user_name);
        TextView userDept = (TextView) baseInfoView.findViewById(R.id.tv_user_subname);
        ImageView rightIcon = (ImageView) baseInfoView.findViewById(R.id.iv_user_base_info_right_icon);
        // With no user the row keeps its layout defaults; once a user exists the subtitle shows
        // the job, not the department, and the right arrow is hidden.
        if (user != null) {
            AvatarLoader.getInstance().displayAvatar(this, user, userPhoto);
            userName.setText(user.getName());
            userDept.setText(user.getJob());
            userDept.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 方法名称：bindAddFriendButton<br>
     * 功能：新增为联系人按钮<br>
     */
    private void bindAddFriendButton() {
    	Button addFriendBtn = (Button) findViewById(R.id.btn_user_info_add_friend);
        // Friend actions exist only when bit 0x400 of the client flag is set; for example 0x401 &
        // 0x400 = 0x400 shows the button, while 0x001 hides it. bindGroupingItem uses the opposite
        // test.
        if ((ImConfig.getInstance().getClientFlag() & 0x400) != 0) {
        	addFriendBtn.setVisibility(View.VISIBLE);
        	// On your own profile the button is hidden, though its text and listener are still set
        	// below.
        	if (user != null && currentUserId.equals(user.getID())) {
        		addFriendBtn.setVisibility(View.GONE);
            }
        	// Computed on each bind and captured by the listener, so the button must be rebound
        	// after a friend change (as the receiver does) for clicks to switch between add and
        	// delete.
        	boolean isFriend = user != null && BADataHelper.isFriend(this,user.getID()); 
        	if(isFriend){
        		addFriendBtn.setText(R.string.im_text_delete_friend);
        	}else{
        		addFriendBtn.setText(R.string.im_text_friend_add);
        	}
        	if(addFriendBtn!=null){
        		addFriendBtn.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				// Non-friends go to BAAddFriendActivity with the whole BAUser as the
        				// "contact" extra; friends get a confirmation dialog before deletion.
        				if(!isFriend){
                            if (user != null) {
                                Intent intent = new Intent(BAUserDetailActivity.this, BAAddFriendActivity.class);
                                intent.putExtra("contact", user);
                                startActivity(intent);
                            }
                		}else{
                            if (user != null) {
                                showDeleteFriendDialog();
                            }
                		}
                    }
                });
            }
        } else {
        	addFriendBtn.setVisibility(View.GONE);
        }
    }
    
    private void bindSendMessageButton() {
    	Button sendMsgBtn = (Button) findViewById(R.id.btn_user_info_send_msg);
    	// Without a user ID the button gets no listener; a later bindViews after the user loads
    	// attaches one.
    	if(user==null || user.getID()==null){
    		return;
    	}
    	
    	if (currentUserId.equals(user.getID())) {
    		sendMsgBtn.setVisibility(View.GONE);
        }
    	if(sendMsgBtn!=null){
    		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
                	// Checks run in order at click time: organization membership gate, then the
                	// long-time-gap check, then opening the chat.
                	List<BAOrganize> organizeDepts=BADataHelper.getOrganizesByUserId(BAUserDetailActivity.this, user.getID());
                	// When bit 0x10000 of the client flag is set, a user who belongs to no
                	// organize unit cannot be messaged; with the bit clear the fetched list is not
                	// used.
                	if ((ImConfig.getInstance().getClientFlag() & 0x10000) != 0) {
                		if(organizeDepts.size() == 0){
                			ToastUtils.showToastRes(R.string.im_unable_to_send_messages);
                			return;
                		} 
                	}
                	
                    // AppUtils.isLongTimeGap decides by the contact ID; a true result refuses the
                    // chat with a toast.
                    if (AppUtils.isLongTimeGap(context, contactId)) {
                        ToastUtils.showToastRes(R.string.im_text_chat_refuse);
                    } else {
                        if (user != null) {
                            Intent intent = new Intent(BAUserDetailActivity.this, BAChatToPersonActivity.class);
                            intent.putExtra("contactID", user.getID());
                            // With FLAG_ACTIVITY_CLEAR_TOP, if the chat activity is already in the
                            // task, the activities above it are cleared instead of stacking a new
                            // copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * 方法名称：bindDeptItem<br>
     * 功能：显示部门信息<br>
     */
    private void bindDeptItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_dept_item));
        holder.name.setText(R.string.im_text_dept);
        if (user != null) {
            // A non-empty department ID is resolved to its organize name, and if that lookup fails
            // the row stays blank; without a department ID the first organize listed for the user
            // is shown.
            if (!(user.getDepartment() == null) && !user.getDepartment().equals("")) {
                BAOrganize organizeDept = BADataHelper.getOrganizeById(this, user.getDepartment());
                if(organizeDept!=null){
                	holder.info.setText(organizeDept.getName());
                }
            } else {
            	List<BAOrganize> organizeDepts=BADataHelper.getOrganizesByUserId(this, user.getID());
            	if(organizeDepts!=null && organizeDepts.size()!=0){
            		holder.info.setText(organizeDepts.get(0).getName());
            	}
            }
        }
    }

    /**
     * 方法名称：bindJobItem<br>
     * 功能：显示职位信息<br>
     */
    private void bindJobItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_job_item));
        holder.name.setText(R.string.im_text_job);
        if (user != null) {
        	holder.info.setText(user.getJob());
        }
    }
    

    /**
     * 方法名称：bindMobileItem<br>
     * 功能：显示手机信息<br>
     */
    private void bindMobileItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_mobile_item));
        holder.name.setText(R.string.im_text_mobile);
        // Bit 1 of the display mask gates the mobile number and bit 8 gates the room and job
        // numbers; for example mask 9 shows both. A cleared bit replaces the value with a notice,
        // even when user is null.
        if ((ImConfig.getInstance().getUserInfoShowAce() & 1) != 0) {
            if (user != null) {
                String mobile = user.getMobile();
                AppUtils.setClickablePhoneText(holder.info, mobile, this);
            }
        } else {
            holder.info.setText(R.string.im_forbid_show_user_infos);
        }
    }
    
    /**
     * 方法名称：bindRoomNoItem<br>
     * 功能：显示房间号<br>
     */
    private void bindRoomNoItem() {
        ContactRowHolder view = new ContactRowHolder(findViewById(R.id.view_user_room_no));
        view.name.setText(R.string.im_text_room_no);
        if ((ImConfig.getInstance().getUserInfoShowAce() & 8) != 0) {
        	if (user != null) {
        		view.info.setText(user.getRoomNumber());
			}
        } else {
        	view.info.setText(R.string.im_forbid_show_user_infos);
        }

    }

    //工作编号展示
    private void bindJobNumItem() {
        ContactRowHolder jobNumHolder = new ContactRowHolder(findViewById(R.id.view_user_job_num));
        jobNumHolder.name.setText(R.string.im_text_job_num);
        // Same bit 8 as the room number; only one of the two rows is visible, as chosen in
        // bindViews.
        if ((ImConfig.getInstance().getUserInfoShowAce() & 8) != 0) {
        	if (user != null) {
        		jobNumHolder.info.setText(user.getJobNumber());
			}
        } else {
        	jobNumHolder.info.setText(R.string.im_forbid_show_user_infos);
        }

    }


    /**
     * 方法名称：bindMoreInfoItem<br>
     * 功能：显示更多信息<br>
     */
    private void bindMoreInfoItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_more_info_item));
        holder.name.setText(R.string.im_msg_more);
        holder.icon.setVisibility(View.VISIBLE);
        // Passes contactId rather than the user object, so the more-info screen loads and
        // refreshes the user itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAUserDetailMoreActivity.class);
                intent.putExtra("contactID", contactId);
                startActivity(intent);
            }
        });
    }

    private void bindGroupingItem() {
        View groupingView = findViewById(R.id.view_user_grouping_item);
        // Groupings appear only when bit 0x400 is clear, the reverse of the add-friend button
        // condition, so the two never show together.
        if ((ImConfig.getInstance().getClientFlag() & 0x400) == 0) {
            groupingView.setVisibility(View.VISIBLE);
            final ContactRowHolder holder = new ContactRowHolder(groupingView);
            holder.name.setText(R.string.im_text_grouping);
            if (user != null) {
                List<BAFriendGrouping> values = BADataHelper.getGroupingsOfUser(this, user.getID());
                if (values == null || values.size() == 0) {
                    holder.info.setText(R.string.im_text_add_to_grouping);
                } else {
                    // An empty grouping ID marks the default grouping, shown by its resource name.
                    // Example: groupings [empty ID, "Work"] build ";<default name>;Work", and
                    // replaceFirst drops the leading separator to give "<default name>;Work".
                    String name = "";
                    for (int i = 0; i < values.size(); i++) {
                        if (TextUtils.isEmpty(values.get(i).getID())) {
                            name += ";" + this.getString(R.string.im_contact_friend_grouping_default);
                        } else {
                            name += ";" + values.get(i).getName();
                        }
                    }
                    name=name.replaceFirst(";","");
                    holder.info.setText(name);
                }
                // The arrow and click handler are set only when a user is known; mode 1 and the
                // contact ID are passed to BAFriendGroupingsActivity.
                holder.icon.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BAUserDetailActivity.this, BAFriendGroupingsActivity.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("userID", contactId);
                        startActivity(intent);
                    }
                });
            }
        } else {
            groupingView.setVisibility(View.GONE);
        }
    }

    private void showDeleteFriendDialog() {
    	androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
    	dialog.setTitle(R.string.im_text_reminder).setMessage(R.string.im_text_delete_friend_info)
                .setNegativeButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // Deletion sends the first grouping the user belongs to, with an empty ID for
                    // the default grouping; when the user has no groupings nothing is sent. This
                    // handler does not touch the page; the button is rebound when a deleteFriend
                    // broadcast arrives.
                    List<BAFriendGrouping> values = BADataHelper.getGroupingsOfUser(BAUserDetailActivity.this, user.getID());
                    String groupingID = "";
                    if(values!=null&&values.size()!=0){
                    	if (!TextUtils.isEmpty(values.get(0).getID())) {
                          groupingID = values.get(0).getID();
                    	}
                		BAIMManager.getInstance().sendRecord(user.getID(), user.getName(),groupingID);
                    } 
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver stays active until destruction, including while other screens opened from
        // here are on top.
        unregisterUserInfoReceiver();
    }

}
