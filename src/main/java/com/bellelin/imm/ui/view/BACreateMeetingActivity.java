/*
 * Lets the user create an audio/video meeting or a live session by collecting a topic, an optional
 * start time and a member list, then asking the meeting kit to create a room. Member lists come
 * back from picker activities through onActivityResult, which rebuilds memberIds and the displayed
 * names; the time selector fills selectedTime. The create button checks the topic and members. For
 * meetings it then chains three runtime permission requests. createMeetingRoom creates the room,
 * sends the group call invitation through BAIMManager and, from its success callback, joins
 * through startMeetingRoom before closing the activity.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.CallEngineHandler;
import com.bellelin.imm.av.kit.MeetingCallbacks;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.ui.widget.BATimeSelector;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

import java.security.SecureRandom;
import java.util.Date;

public class BACreateMeetingActivity extends BABaseActivity {

    public static final String TAG = "BACreateMeetingActivity";
    public static final String LIVING_TOPIC = "livingTopic";

    private BATimeSelector timeSelector;
    private boolean startImmediately = true;

    /**
     * Request codes for the two member pickers; onActivityResult handles both the same way, so
     * either picker replaces memberIds.
     */
    public static final int RESULT_FOR_SELECT_MEMBERS = 1;
    public static final int RESULT_FOR_MANAGE_MEMBERS = 2;

    @BindView(R.id.et_meeting_topic)
    BAClearEditText etMeetingTopic;
    @BindView(R.id.tv_meeting_time)
    TextView tvMeetingTime;
    @BindView(R.id.tv_meeting_members)
    TextView tvMeetingMembers;
    @BindView(R.id.tv_meeting_select)
    TextView tvMeetingSelect;
    @BindView(R.id.btn_meeting_create)
    Button btnMeetingCreate;
    @BindView(R.id.tv_im_meet_or_live)
    TextView tvMeetText;
    @BindView(R.id.tv_meeting_member_text)
    TextView tvMeetingMemberText;

    /**
     * Comma-separated user IDs of the chosen members, as returned in the pickers' "selectResult"
     * extra; while empty, the create button refuses to proceed and tapping the member text does
     * nothing.
     */
    private String memberIds = "";
    /**
     * isMeeting switches every label and the invitation type between meeting and live;
     * isGroupCreate means the screen was opened from a group, which prefills the topic and offers
     * group members as a member source.
     */
    private boolean isMeeting = false, isGroupCreate = false;
    /**
     * Assigned only in createMeetingRoom's success callback from startGroupCall's return value;
     * startMeetingRoom passes it to joinMeeting and the member-management screen receives it as an
     * extra.
     */
    BAAVCmd meetingCmd;
    private String title;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves memberIds and the member text unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RESULT_FOR_SELECT_MEMBERS:
            case RESULT_FOR_MANAGE_MEMBERS:
                // The picker result replaces the previous selection rather than merging with it;
                // the pickers are given the old memberIds so they can show it preselected.
                memberIds = data.getStringExtra("selectResult");
                String[] memberIdArray = memberIds.split(",");
                String memberNames = "";
                // IDs with no local user record are skipped. Example: "u1,u2,u3" with u2 unknown
                // gives Name1, the separator string, then Name3; the separator is added only once
                // memberNames is non-empty, so none comes before the first name.
                for (String id : memberIdArray) {
                    BAUser user = BADataHelper.getUserById(BACreateMeetingActivity.this, id);
                    if (user != null) {
                        if (TextUtils.isEmpty(memberNames)) {
                            memberNames += user.getName();
                        } else {
                            memberNames += getString(R.string.im_text_split_point) + user.getName();
                        }
                    }
                }
                tvMeetingMembers.setText(memberNames);
                break;
            default:
                break;
        }
    }

    /**
     * Group contact ID from the intent, forwarded only to the group-members picker.
     */
    private String contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_create_meeting);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_create_meeting_title));
        // Missing extras default to meeting mode and non-group creation.
        isMeeting = getIntent().getBooleanExtra("isMeeting", true);
        isGroupCreate = getIntent().getBooleanExtra("isGroupCreate", false);
        contactId = getIntent().getStringExtra("contactID");
        title = getIntent().getStringExtra("title");
        if (isMeeting) {
            titleName.setText(R.string.im_create_meeting);
            tvMeetingSelect.setText(R.string.im_meeting_select_members);
            btnMeetingCreate.setText(R.string.im_create_meeting);
            tvMeetText.setText(R.string.im_meeting_topic);

            tvMeetingMemberText.setText(R.string.im_meeting_members);
        } else {
            titleName.setText(R.string.im_create_live);
            tvMeetingSelect.setText(R.string.im_live_select_members);
            btnMeetingCreate.setText(R.string.im_create_live);
            tvMeetText.setText(R.string.im_live_topic);
            tvMeetingMemberText.setText(R.string.im_live_members);
        }
        tvMeetingTime.setText(R.string.im_meeting_start_immediately);
        // timeSelector is assigned further down; this listener reads the field only when clicked,
        // which happens after onCreate has returned.
        tvMeetingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSelector.show();
            }
        });
        if (isGroupCreate) {
            // Prefills the topic with the group title followed by a fixed suffix string.
            etMeetingTopic.setText(title + getString(R.string.im_self_item_av_meeting));
        }
        tvMeetingSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) return;
                // From a group, the user first chooses between the organization picker and the
                // group-members picker; otherwise the organization picker opens directly in select
                // mode 2 with the current selection.
                if (isGroupCreate) {
                    showMemberSourceDialog();
                } else {
                    Intent intent = new Intent(BACreateMeetingActivity.this, BAContactOrgListActivity.class);
                    intent.putExtra("selectMode", 2);
                    intent.putExtra("selectedUserIDs", memberIds);
                    startActivityForResult(intent, RESULT_FOR_SELECT_MEMBERS);
                }
            }
        });

        tvMeetingMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) return;
                // Managing members needs an existing selection; with none the tap is ignored.
                if (TextUtils.isEmpty(memberIds)) {
                    return;
                }
                Intent intent = new Intent(BACreateMeetingActivity.this, BAMeetingMembersActivity.class);
                intent.putExtra("MeetingID", meetingCmd);
                intent.putExtra("memberIDs", memberIds);
                intent.putExtra("isManager", true);
                startActivityForResult(intent, RESULT_FOR_MANAGE_MEMBERS);
            }
        });
        // Picking a time replaces the "start immediately" label and stores the formatted string in
        // selectedTime, which createMeetingRoom parses back with the same DATE_TIME pattern; the
        // earliest selectable moment is the time the screen was created.
        timeSelector = new BATimeSelector(this, BATimeSelector.FORMAT.DATE_TIME, new BATimeSelector.OnDateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                tvMeetingTime.setText(time);
                selectedTime = time;
                startImmediately = false;
            }
        }, new Date(), BATimeSelector.parseDate("2099-12-31 23:59", BATimeSelector.FORMAT.DATE_TIME.pattern));
        btnMeetingCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) return;
                // With video disabled in ImConfig nothing is validated and only an "unsupported"
                // toast appears.
                if (ImConfig.getInstance().isVideoUse()) {
                    if (isMeeting) {
                        if (TextUtils.isEmpty(etMeetingTopic.getText())) {
                            ToastUtils.showToastRes(R.string.im_meeting_topic_empty);
                            return;
                        }
                        if (TextUtils.isEmpty(memberIds)) {
                            ToastUtils.showToastRes(R.string.im_meeting_member_empty);
                            return;
                        }
                        // Meetings request microphone, then camera, then storage permission, each
                        // only after the previous one is granted; createMeetingRoom runs only when
                        // all three are granted, and a refusal at any step simply ends the chain.
                        PermissionUtil.requestPermission(
                                BACreateMeetingActivity.this,
                                Manifest.permission.RECORD_AUDIO,
                                getString(R.string.im_recording),
                                1004,
                                new PermissionUtil.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        PermissionUtil.requestPermission(
                                                BACreateMeetingActivity.this,
                                                Manifest.permission.CAMERA,
                                                getString(R.string.im_text_take_photo),
                                                1000,
                                                new PermissionUtil.PermissionCallback() {
                                                    @Override
                                                    public void onGranted() {
                                                        PermissionUtil.requestPermission(
                                                                BACreateMeetingActivity.this,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                getString(R.string.im_read_file),
                                                                1002,
                                                                new PermissionUtil.PermissionCallback() {
                                                                    @Override
                                                                    public void onGranted() {
                                                                        createMeetingRoom();
                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                }
                        );

                    } else {
                        // Live sessions make the same topic and member checks but create the room
                        // without any permission requests.
                        if (TextUtils.isEmpty(etMeetingTopic.getText())) {
                            ToastUtils.showToastRes(R.string.im_live_topic_empty);
                            return;
                        }
                        if (TextUtils.isEmpty(memberIds)) {
                            ToastUtils.showToastRes(R.string.im_living_member_empty);
                            return;
                        }
                        createMeetingRoom();
                    }
                } else {
                    ToastUtils.showToastRes(R.string.im_meeting_unsupported);
                }
            }
        });
    }

    /**
     * Called only from the member-select click when isGroupCreate is true. Item 0 opens the
     * organization picker, item 1 the group's member picker in select mode 5 scoped to contactId;
     * both use RESULT_FOR_SELECT_MEMBERS, so their results are handled identically.
     */
    private void showMemberSourceDialog() {
        BottomMenuDialog dialog = new BottomMenuDialog(this);
        dialog.addItem(getString(R.string.im_organization), R.color.colorPrimary);
        dialog.addItem(getString(R.string.im_group_mumber), R.color.colorPrimary);
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (isGroupCreate) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(BACreateMeetingActivity.this, BAContactOrgListActivity.class);
                            intent.putExtra("selectMode", 2);
                            intent.putExtra("selectedUserIDs", memberIds);
                            startActivityForResult(intent, RESULT_FOR_SELECT_MEMBERS);
                            break;
                        case 1:
                            Intent intent1 = new Intent(BACreateMeetingActivity.this, BAGroupMembersActivity.class);
                            intent1.putExtra("selectMode", 5);
                            intent1.putExtra("contactID", contactId);
                            intent1.putExtra("selectedIDs", memberIds);
                            startActivityForResult(intent1, RESULT_FOR_SELECT_MEMBERS);
                            break;
                    }
                } else {
                    Intent intent = new Intent(BACreateMeetingActivity.this, BAContactOrgListActivity.class);
                    intent.putExtra("selectMode", 2);
                    intent.putExtra("selectedUserIDs", memberIds);
                    startActivityForResult(intent, RESULT_FOR_SELECT_MEMBERS);
                }

            }
        }).show();
    }

    /**
     * Formatted start time from the time selector; null until one is picked, which
     * createMeetingRoom treats as starting now.
     */
    private String selectedTime;

    /**
     * Shows a loading dialog, then asks IMApplication.mMeetingKit to create a room under a random
     * meeting number; success and error arrive in the callback, while anything thrown before or
     * during the createMeeting call goes to the catch block.
     */
    private void createMeetingRoom() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        try {
            if (SettingsStore.getInstance().getShowPreview()==false) {
                // deliberate failure, handled below as an audio server configuration error
                throw new ArithmeticException("/ by zero");
            }
            // nextInt(1000000) yields 0 to 999999 and is not zero-padded, so a draw of 42 becomes
            // "42".
            final String MeetingNumber = String.valueOf(new SecureRandom().nextInt(1000000));
            final String userName = ImConfig.getInstance().getUserName();
            // User IDs sent to the meeting kit take the form userId@ssid; startMeetingRoom builds
            // the same form.
            final String userId = ImConfig.getInstance().getUserId() + "@" + ImConfig.getInstance().getSsid();
            final String topic = etMeetingTopic.getText().toString();
            IMApplication.mMeetingKit.createMeeting(userId, userName, topic, MeetingNumber, new MeetingCallbacks.CreateCallback() {
                @Override
                public void onSuccess(final String meetingId, String meetName) {
                    long startTime;
                    // Without a selected time the meeting starts now; otherwise the selector's
                    // string is parsed with the pattern it was formatted with.
                    if (TextUtils.isEmpty(selectedTime)) {
                        startTime = System.currentTimeMillis();
                    } else {
                        startTime = DateUtil.parseMillis(selectedTime, BATimeSelector.FORMAT.DATE_TIME.pattern);
                    }
                    if (isMeeting) {
                        // The invitation carries meetingId and the meeting number joined by ";",
                        // plus a request type and code that differ between meeting and live.
                        meetingCmd = BAIMManager.getInstance().startGroupCall(memberIds, etMeetingTopic.getText().toString(),
                                startTime * 1000, meetingId + ";" + MeetingNumber, "MeetReq", 6);
                    } else {
                        meetingCmd = BAIMManager.getInstance().startGroupCall(memberIds, etMeetingTopic.getText().toString(),
                                startTime * 1000, meetingId + ";" + MeetingNumber, "LiveMeetReq", 8);
                    }
                    // The callback may run off the main thread, so the toast, dialog dismissal,
                    // joining and finish are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtils.showToastRes(R.string.im_meeting_create_ok);
                            getLoadingDialog().dismissLoading();
                            // The creator joins at once only when no call has just ended and no
                            // meeting is in progress; the activity finishes either way.
                            if (!CallEngineHandler.callEnded && !MeetingManager.inMeeting) {
                                startMeetingRoom(meetingId, MeetingNumber);
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // On error only the dialog closes; the activity stays open so the user can
                    // press create again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastRes(R.string.im_meeting_create_failed);
                            dialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any exception stores false for the preview setting, so later calls take the early
            // exit above for as long as the setting stays false.
            SettingsStore.getInstance().setShowPreview(false);
            dialog.dismiss();
            ToastUtils.showToast(getString(R.string.im_audio_server_configuration_error));
            e.printStackTrace();
        }
    }

    /**
     * Joins the newly created room as the current user with meetingCmd, but only while the IM
     * connection is online; offline it shows a toast and joins nothing. Join errors are shown as
     * their message text, and success needs no action here.
     */
    private void startMeetingRoom(String meetingId, final String MeetingNumber) {
        if (!BAIMManager.getInstance().isOnline()) {
            ToastUtils.showToastRes(R.string.im_user_not_login);
            return;
        }
        final String userName = ImConfig.getInstance().getUserName();
        final String userId = ImConfig.getInstance().getUserId() + "@" + ImConfig.getInstance().getSsid();
        IMApplication.mMeetingKit.joinMeeting(meetingCmd, meetingId, MeetingNumber, userId, userName, 1, new MeetingCallbacks.JoinCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(error);
            }
        });
    }
}
