/*
 * Shows one meeting or live session, which arrives as a BAAVCmd parcelable. The screen lists its
 * topic, id, start time, creator and member names, and offers join, delete and invite buttons.
 * onCreate marks the command done in the database and fills all rows. Each onResume re-reads the
 * command by id and rebuilds the member row. Join passes through three permission prompts, then
 * joinMeeting checks call state, login and any running meeting before handing off to
 * IMApplication.mMeetingKit. Invite opens BAMeetingMembersActivity for a result. That result
 * rewrites the member row and, when the id list changed, is sent with finishAVCall.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.MeetingCallbacks;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

/**
 * @Decription 会议/直播详情界面
 */
public class BAMeetingDetailActivity extends BABaseActivity {

    /**
     * Callers put the whole BAAVCmd under this key, not just an id.
     */
    public static final String INTENT_EXTRA_KEY_MEETING_INFO = "MeetingID";
    /**
     * Request code for the invite flow. onActivityResult matches on it.
     */
    public static final int RESULT_FOR_INVITE_MEMBERS = 200;

    @BindView(R.id.btn_meeting_join)
    Button btnMeetingJoin;
    @BindView(R.id.btn_meeting_delete)
    Button btnMeetingDelete;
    @BindView(R.id.btn_meeting_invite)
    Button btnMeetingInvite;


    /**
     * Replaced on each resume by the stored copy, loaded by its id.
     */
    private BAAVCmd meeting;
    /**
     * Set by bindMeetingId to the part of the command id before the first ';'.
     */
    private String meetingId;
    private boolean isMeeting = false;
    /**
     * Kept as a field because onActivityResult writes new member names into this row.
     */
    private ContactRowHolder detailRow;
    @SuppressWarnings("unused")
    private boolean pendingFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_meeting_detail);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_meeting_detail_title));
        titleName.setText(R.string.im_meeting_info);
        // The command extra is required. Its getID() is the key used for every database call
        // on this screen. isMeeting defaults to true; false switches the labels to the live
        // strings.
        meeting = getIntent().getParcelableExtra(INTENT_EXTRA_KEY_MEETING_INFO);
        isMeeting = getIntent().getBooleanExtra("isMeeting", true);
        // Marks the command done before any view is bound.
        BADataHelper.setAVCmdStatusDone(this, meeting.getID());
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here lets changes stored while the screen was hidden show up. On the first
        // start, bindMembers runs twice: once from initViews and once here.
        meeting = BADataHelper.getAVCmdById(this, meeting.getID());
        bindMembers();
        IMApplication.mMeetingKit.release();
    }

    /**
     * Binds the five detail rows once. Only the member row is rebuilt later.
     */
    private void initViews() {
        bindTopic();
        bindMeetingId();
        bindTime();
        bindCreator();
        bindMembers();
    }

    /**
     * The two branches differ only in the label. Both show the subject.
     */
    private void bindTopic() {
        ContactRowHolder topicHolder = new ContactRowHolder(findViewById(R.id.view_meeting_topic));
        if (isMeeting) {
            topicHolder.name.setText(R.string.im_meeting_topic);
            topicHolder.info.setText(meeting.getSubject());
        } else {
            topicHolder.name.setText(R.string.im_live_topic);
            topicHolder.info.setText(meeting.getSubject());
        }
    }

    private void bindMeetingId() {
        ContactRowHolder meetingIdHolder = new ContactRowHolder(findViewById(R.id.view_meeting_id));
        if (isMeeting) {
            meetingIdHolder.name.setText(R.string.im_meeting_id);
        } else {
            meetingIdHolder.name.setText(R.string.im_living_id);
        }
        // Example: id "123456;abc" shows "123456". An id with no ';' is shown whole.
        String sessionKey = meeting.getID();
        try {
            String keys[] = sessionKey.split(";");
            meetingId = keys[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        meetingIdHolder.info.setText(meetingId);
    }

    private void bindTime() {
        ContactRowHolder timeHolder = new ContactRowHolder(findViewById(R.id.view_meeting_time));
        if (isMeeting) {
            timeHolder.name.setText(R.string.im_meeting_time);
        } else {
            timeHolder.name.setText(R.string.im_living_time);
        }
        // The start time (kept as the command's extra) is divided by 1000 before formatting. For
        // example, 1700000000000000 becomes 1700000000000.
        timeHolder.info.setText(DateUtil.formatTime(Long.parseLong(meeting.getExtra()) / 1000));
    }

    private void bindCreator() {
        ContactRowHolder creatorHolder = new ContactRowHolder(findViewById(R.id.view_meeting_creator));
        creatorHolder.name.setText(R.string.im_meeting_creator);
        creatorHolder.info.setText(meeting.getSenderName());
    }

    private void bindMembers() {
        // Each call wraps the row in a new holder and sets a new click listener, which replaces
        // the earlier one.
        detailRow = new ContactRowHolder(findViewById(R.id.view_meeting_member));
        detailRow.name.setText(R.string.im_meeting_members);

        // getReceiver() holds the member ids, separated by commas. Ids with no stored user are
        // skipped.
        String[] aa = meeting.getReceiver().split(",");
        String str = "";
        for (String id : aa) {
            BAUser user = BADataHelper.getUserById(this, id);
            if (user != null) {
                str += user.getName() + getString(R.string.im_text_split_point);
            }
        }
        if (str.length() > 0) {
            // Each name is followed by the separator string, and the final separator is cut off.
            // If no name resolves, the row keeps its previous text.
            detailRow.info.setText(str.substring(0, str.length() - getString(R.string.im_text_split_point).length()));
        }

        detailRow.icon.setVisibility(View.VISIBLE);
        detailRow.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // isFastClick drops rapid repeat taps, so only one members screen opens.
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }
                // Opens the member list with the current receiver ids and the command, and with
                // isCreateInvite set to false.
                Intent intent = new Intent(BAMeetingDetailActivity.this, BAMeetingMembersActivity.class);
                String memberIDs = meeting.getReceiver();
                intent.putExtra("memberIDs", memberIDs);
                intent.putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, meeting);
                intent.putExtra("isCreateInvite", false);
                startActivity(intent);
            }
        });
    }

    /**
     * All three buttons reach this method through the ViewBinding class, which debounces the
     * clicks first.
     */
    @OnClick({R.id.btn_meeting_join, R.id.btn_meeting_delete, R.id.btn_meeting_invite})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_meeting_join:
                // Checked before any permission prompt appears, and checked again in joinMeeting
                // after the prompts.
                if (IMApplication.getContext().getInCalling()) {
                    ToastUtils.showToastRes(R.string.in_call_please_finish);
                    return;
                }
                // Each grant starts the next request: audio (1004), then camera (1000), then
                // storage (1002). joinMeeting runs only after all three are granted, since no
                // other callback is overridden here.
                PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, getString(R.string.im_recording), 1004, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionUtil.requestPermission(BAMeetingDetailActivity.this, Manifest.permission.CAMERA, getString(R.string.im_text_take_photo), 1000, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                PermissionUtil.requestPermission(BAMeetingDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        joinMeeting();
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            case R.id.btn_meeting_delete:
                // Removes the stored command with no confirmation, then closes the screen.
                BADataHelper.deleteAVCmd(this, meeting.getID());
                finish();
                break;
            case R.id.btn_meeting_invite:
                // Opens the member list for inviting, with isManager true. The chosen ids come
                // back under "selectResult".
                Intent intent = new Intent(this, BAMeetingMembersActivity.class);
                String atttendeeIDs = meeting.getReceiver();
                intent.putExtra("memberIDs", atttendeeIDs);
                intent.putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, meeting);
                intent.putExtra("isManager", true);
                startActivityForResult(intent, RESULT_FOR_INVITE_MEMBERS);
                break;
        }
    }

    // 加入会议
    private void joinMeeting() {
        if (IMApplication.getContext().getInCalling()) {
            ToastUtils.showToastRes(R.string.in_call_please_finish);
            return;
        }
        // The user must be online before joining. Otherwise a toast is shown and nothing else
        // happens.
        if (!BAIMManager.getInstance().isOnline()) {
            ToastUtils.showToastRes(R.string.im_user_not_login);
            return;
        }
        // Part 0 of the command id is the meeting number and the optional part 1 is the password.
        // Example: "123456;pw" gives userOid "123456" and passwd "pw". "123456" gives passwd "".
        String SessionKey[] = meeting.getID().split(";");
        BAIMManager.getInstance().getLoginInfo().getSysParam("video_tq_key");
        String userOid = SessionKey[0];
        String passwd = SessionKey.length > 1 ? SessionKey[1] : "";
        String displayName =  ImConfig.getInstance().getUserName();
        // Example: user id "u1" with ssid "s1" gives "u1@s1".
        String userId = ImConfig.getInstance().getUserId() + "@" + ImConfig.getInstance().getSsid();
        // While a meeting is running, joining continues only when its number equals this one.
        // Example: running 123456 with userOid "123456" proceeds, while "654321" shows a toast.
        // Integer.parseInt needs userOid to be numeric.
        if (MeetingManager.inMeeting){
            if (MeetingManager.meetingId != Integer.parseInt(userOid)){
                ToastUtils.showToast(getString(R.string.im_exit_ongoing_meeting_first));
                return;
            }
        }
        IMApplication.mMeetingKit.joinMeeting(meeting, userOid, passwd,userId, displayName,
                1, new MeetingCallbacks.JoinCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.log("joinMeeting sucssess");
                    }

                    @Override
                    public void onError(final String error) {
                        Logger.log("joinMeeting Failure：" + error);
                        // runOnUiThread shows the toast on the main thread, whatever thread
                        // delivers the error.
                        BAMeetingDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(error);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_FOR_INVITE_MEMBERS:
                    // selectResult is a comma-separated id list. Ids with no stored user are
                    // skipped. Here the trailing separator is kept, and the row text is set even
                    // when no name resolves.
                    String groupIDs = data.getStringExtra("selectResult");
                    String[] aa = groupIDs.split(",");
                    String str = "";
                    for (String id : aa) {
                        BAUser user = BADataHelper.getUserById(this, id);
                        if (user != null) {
                            str += user.getName() + getString(R.string.im_text_split_point);
                        }
                    }
                    detailRow.info.setText(str);
                    // The raw strings are compared, so the same ids in another order count as a
                    // change. Example: "a,b" against "b,a" calls finishAVCall.
                    if (meeting.getReceiver().equals(groupIDs)) {
                        return;
                    }
                    // The timestamp is in microseconds, milliseconds times 1000. This matches the
                    // division by 1000 in bindTime. Example: 1700000000000 becomes
                    // 1700000000000000.
                    BAIMManager.getInstance().finishAVCall(groupIDs, meeting, System.currentTimeMillis() * 1000L);
                    break;
            }
        }
    }
}
