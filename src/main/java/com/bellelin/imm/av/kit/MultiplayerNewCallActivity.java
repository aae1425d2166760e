/*
 * Runs a group voice call screen in one of three modes taken from the launching intent: creating a
 * call, joining one, or answering an invitation. Call state lives in the shared GroupCallManager
 * singleton. This screen fills it in, makes it the SccEngine event handler and registers a
 * listener on it whose callbacks update the nine-cell member grid and the call timer. An
 * invitation shows a ring panel with a 15-second timeout, and accepting it first queries an
 * online-user endpoint before the room is joined. Shrinking to a floating window leaves the engine
 * and shared state alive, and restoreFromFloatWindow resumes from them.
 */
package com.bellelin.imm.av.kit;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.response.BAResponseGCC;
import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.data.MeetingMember;
import com.bellelin.basdk.data.RoomUserList;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.view.AudioBottomView;
import com.bellelin.imm.av.view.IncallView;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.adapter.MemberAdapter;
import com.bellelin.imm.ui.adapter.UserPhotoAdapter;
import com.bellelin.imm.ui.view.BABaseActivity;
import com.bellelin.imm.ui.view.BAGroupMembersActivity;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tb.sccengine.scc.SccEngine;
import tb.sccengine.scc.SccEngineConfig;

/**
 * Call state that must outlive one instance of this screen, such as the member list and the
 * floating flag, is kept in GroupCallManager rather than in fields here.
 */
public class MultiplayerNewCallActivity extends BABaseActivity {


    // region 常量定义
    public static final String INTENT_INVITE_MEMBERS = "inviteMembers";
    public static final String INTENT_GROUP_CALL_ROOMID = "intentGroupCallRoomId";
    public static final String INTENT_INVITE_USER_ID = "intentInviteUserId";
    /**
     * Extra that tells the member picker how many more people may be chosen, computed in
     * onInviteClick as nine minus the current member count.
     */
    public static final String INTENT_MAX_SELECT = "intentMaxSelect";
    // endregion

    // region 成员变量
    private RecyclerView nineAvatarList;
    /**
     * Cleared to null at the end of onDestroy after reset, except when the call has moved to the
     * floating window.
     */
    private GroupCallManager callInfo;
    /**
     * Only set in INVITED mode, from CREATEUSERID; the timeout and refusal records use its name
     * and are skipped when it is null.
     */
    public BAUser createUser;
    private RecyclerView avatarRecyclerView;  // 邀请成员头像列表
    private LinearLayout refuseLayout;  // 拒绝面板容器
    private ConstraintLayout waitLayout;  // 等待面板容器
    private FrameLayout waitBottomContainer; // 等待底部按钮容器
    private FrameLayout chatBottomContainer; // 通话中底部按钮容器
    private RelativeLayout multiRoomLayout;  // 多人通话房间面板
    private TextView inviteUserNameText;      // 邀请者名字
    private ImageView userPhotoView;          // 邀请者头像
    private RelativeLayout loadingLayout;    // 等待加载面板
    private UserPhotoAdapter avatarAdapter;           // 邀请成员头像适配器
    public MemberAdapter nineAdapter;         // 成员适配器
    public BAUser selfUser;
    public boolean isHangUp = false;
    private TextView groupNameText;
    private ImageView shrinkWindowButton;  // 缩小按钮
    private ImageView inviteButton;          // 邀请按钮
    private AudioBottomView audioBottomView; // 通话中底部按钮视图
    private IncallView incallView;           // 等待面板底部按钮视图

    // 广播接收器
    private BroadcastReceiver callStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the group-call create status action is handled. A null status is ignored.
            if ("com.bellelin.imm.onGroupAVCallCreateStatus".equals(intent.getAction())) {
                BAResponseGCC status = (BAResponseGCC) intent.getSerializableExtra("com.bellelin.imm.onGroupAVCallCreateStatus");
                // 有回调信息时，创建失败或房间号不匹配则退出
                if (status != null) {
                    // Any result message other than succeed, or a room id that differs from the
                    // callerId this screen joins, closes the screen.
                    if (!status.getResultMsg().equals("succeed")
                            || !status.getRoomId().equals(callInfo.callerId)) {
                        ToastUtils.showToastRes(R.string.im_create_group_av_room_fail);
                        finish();
                    }
                }
            }
        }
    };
    // endregion

    // region 配置变量
    String sccKey = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_key");
    /**
     * Read once when the activity object is constructed, before onCreate. onAgree uses sccKey as
     * the base of the online-user URL and this value as its appKey parameter.
     */
    String sccSecret = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_secret");
    // endregion

    // region 定时与处理变量
    private Runnable inviteTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs 15 seconds after showRingView if the invitation was neither accepted nor
            // refused. For an invitation it posts a record naming the inviter to the group, then
            // clears unread and closes.
            if (createUser != null) {
                String title = createUser.getName() + getString(R.string.im_invite_group_call);
                String detail = getString(R.string.im_av_call_audio);
                BAIMManager.getInstance().sendGroupCallRecord(callInfo.groupId,title,detail);
            }
            BAIMManager.getInstance().clearUnread();
            finish();
        }
    };
    /**
     * Created on the main thread with the activity, so posted tasks run there. It only carries
     * inviteTimeoutTask.
     */
    private Handler handler = new Handler();
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_newcall);
        setStatusBarColor(getResources().getColor(R.color.colorCallback));
        // Taken before any other step because the restore branch below reads isFloatingMode from
        // the earlier session.
        callInfo = GroupCallManager.getInstance();
        ((IMApplication) getApplication()).setInCalling(true);
        // Order matters here. Views are bound first, because initAdapters attaches
        // adapters to them. The listener is then registered before the engine is created or any
        // room is joined, so no join event arrives without a listener.
        registerCallReceiver();
        bindViews();
        initAdapters();
        registerCallbacks();
        // A set isFloatingMode means the call is still live from the floating window. The existing
        // engine and room are reused, so no engine is created and the intent is not parsed again.
        if (callInfo.isFloatingMode) {
            restoreFromFloatWindow();
        } else {
            initSccEngine();
            startCallFromIntent();
        }
        // groupId comes from the intent or, in floating mode, from the earlier session. A group
        // missing from the local database leaves the title unchanged.
        BAEntity groupEntity = BADataHelper.getGroupById(this, callInfo.groupId);
        if (groupEntity != null) {
            groupNameText.setText(groupEntity.getName());
        }
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops the floating service and reloads self, because selfUser is a field of the old
     * instance. It shows the room, refills the grid from the shared members, and clears the flag
     * so the next onDestroy does the full teardown.
     */
    private void restoreFromFloatWindow() {
        if (callInfo.getGroupFloatService() != null) {
            callInfo.getGroupFloatService().stopSelf();
        }
        selfUser = BADataHelper.getUserById(this, ImConfig.getInstance().getUserId());
        showRoomView();
        nineAdapter.setData(callInfo.getMembers());
        callInfo.isFloatingMode = false;
    }

    /**
     * Must run before initAdapters and any show method, since they all dereference these view
     * fields.
     */
    private void bindViews() {
        inviteUserNameText = findViewById(R.id.tv_inviteUserName);
        TextView statusTipText = findViewById(R.id.tv_status_tip);
        TextView inviteTitleText = findViewById(R.id.tv_inviteTitle);
        userPhotoView = findViewById(R.id.iv_user_photo);
        waitBottomContainer = findViewById(R.id.fl_waitBottom);
        chatBottomContainer = findViewById(R.id.fl_chatBottom);
        avatarRecyclerView = findViewById(R.id.rv_avatar);
        multiRoomLayout = findViewById(R.id.rl_muticallRoom);
        nineAvatarList = findViewById(R.id.nine_avatar);
        waitLayout = findViewById(R.id.cl_wait);
        loadingLayout = findViewById(R.id.rl_loading);
        refuseLayout = findViewById(R.id.ll_av_refuse);
        groupNameText = findViewById(R.id.tv_groupName);
        shrinkWindowButton = findViewById(R.id.iv_shrinkWindow);
        inviteButton = findViewById(R.id.iv_invite);
        shrinkWindowButton.setOnClickListener(this::onShrinkClick);
        inviteButton.setOnClickListener(this::onInviteClick);
        refuseLayout.setOnClickListener(this::onRefuseClick);

    }

    // region 点击事件处理
    private void onShrinkClick(View view) {
        // Without overlay permission, the system settings page is opened instead. Request code 0
        // is shared with the member picker, and onActivityResult acts only when the result carries
        // selectResult.
        if (!canDrawOverlays(MultiplayerNewCallActivity.this)) {
            ToastUtils.showToastRes(R.string.im_no_permission_please_authorize);
            isHangUp = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 0);
        } else {
            if (!IMApplication.isServiceRunning(AVGroupFloatService.class.getName())) {
                startService(new Intent(this, AVGroupFloatService.class));
            }
            // Set before finish so that onDestroy returns early and leaves the engine, the room
            // and the members in place for the floating service.
            callInfo.isFloatingMode = true;
            isHangUp = true;
            finish();
        }
    }

    private void onInviteClick(View view) {
        // The call holds at most nine people including self. For example, with 7 members the
        // picker is opened with a limit of 9 - 7 = 2.
        if (callInfo.members.size() >= 9) {
            ToastUtils.showToastRes(R.string.im_group_voice_only_nine);
        } else {
            // Current member ids are passed as excludedIDs so that people already in the call
            // cannot be picked again.
            callInfo.memberIds = buildMemberIds();
            Intent intent = new Intent(MultiplayerNewCallActivity.this, BAGroupMembersActivity.class);
            intent.putExtra("selectMode", BAContact.SELECT_MODE_GROUP_CALL);
            intent.putExtra("contactID", callInfo.groupId);
            intent.putExtra("excludedIDs", callInfo.memberIds);
            intent.putExtra(INTENT_MAX_SELECT, 9 - callInfo.members.size());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Leaves without posting any call record, unlike onRefuse in the ring panel, which posts one
     * when the inviter is known.
     */
    private void onRefuseClick(View view) {
        BAIMManager.getInstance().clearUnread();
        finish();
    }
    // endregion

    // region 核心初始化
    private void initAdapters() {
        // 横向滑动
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal strip used on the ring panel to show the inviter and the invited members.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarRecyclerView.setLayoutManager(layoutManager);
        avatarAdapter = new UserPhotoAdapter(R.layout.im_user_photo_item2, this);
        avatarRecyclerView.setAdapter(avatarAdapter);
        //九宫格
        MultiChatLayoutManager multiManager = new MultiChatLayoutManager();
        nineAvatarList.setLayoutManager(multiManager);
        // nineAdapter backs the in-call grid. setVoice finds cells by child position in this
        // RecyclerView.
        nineAdapter = new MemberAdapter(R.layout.im_item_nine_image, this);
        nineAvatarList.setAdapter(nineAdapter);
    }

    private void startCallFromIntent() {
        selfUser = BADataHelper.getUserById(this, ImConfig.getInstance().getUserId());
        callInfo.callType = getIntent().getStringExtra("CALL_STATUS");
        callInfo.groupId = getIntent().getStringExtra("GROUP_ID");
        callInfo.memberIds = getIntent().getStringExtra("INVITE_MEMBERS");
        callInfo.creatorId = getIntent().getStringExtra("CREATEUSERID");
        callInfo.roomId = getIntent().getStringExtra("ROOM_NAME");
        // CREATE marks the call as started and uses the current time in milliseconds as the room
        // id, so a clock value of 123456789 gives "123456789". JOIN and INVITED take the existing
        // id from ROOM_ID. CALL_STATUS must be present, because switching on a null String throws.
        switch (callInfo.callType) {
            case "CREATE":
                callInfo.isCallStarted = true;
                callInfo.callerId = Long.toString(System.currentTimeMillis());
                break;
            case "JOIN":
                callInfo.isCallStarted = false;
                callInfo.callerId = getIntent().getStringExtra("ROOM_ID");
                break;
            case "INVITED":
                callInfo.isCallStarted = false;
                callInfo.callerId = getIntent().getStringExtra("ROOM_ID");
                createUser = BADataHelper.getUserById(this, callInfo.creatorId);
                break;
        }
        // INVITE_MEMBERS must be present, because addMembersFromIds splits it without a null
        // check.
        addMembersFromIds(callInfo.memberIds);
        // A failed engine start has closed the screen: no room is joined and no ring is shown.
        if (isFinishing()) return;
        // The second switch acts only once the members are known. CREATE joins and waits for
        // onJoinSuccess to show the room. JOIN announces itself, joins and shows the room at once.
        // INVITED only rings and joins later through onAgree.
        switch (callInfo.callType) {
            case "CREATE":
                joinSccRoom();
                break;
            case "JOIN":
                BAIMManager.getInstance().sendPhotoRecord(selfUser.getID(), callInfo.groupId, callInfo.callerId, callInfo.roomId);
                joinSccRoom();
                showRoomView();
                break;
            case "INVITED":
                showRingView();
                break;
        }
    }

    /**
     * 根据成员 ID 列表添加成员到通话中
     */
    private void addMembersFromIds(String memberIds) {
        // Ids not found in the local database are skipped. For example, "7,8,x" with x unknown
        // adds only users 7 and 8.
        String[] memberIdArray = memberIds.split(",");
        for (int i = 0; i < memberIdArray.length; i++) {
            BAUser user = BADataHelper.getUserById(this, memberIdArray[i]);
            if (user != null) {
                // JOIN adds no one from the list. INVITED leaves self out because self is added at
                // index 0 below.
                switch (callInfo.callType) {
                    case "CREATE":
                        callInfo.getMembers().add(new MeetingMember(user, false));
                        break;
                    case "INVITED":
                        if (!user.getID().equals(selfUser.getID())) {
                            callInfo.getMembers().add(new MeetingMember(user, false));
                        }
                        break;
                }
            }
        }
        // Self always ends up at index 0, which the mic toggle relies on when it calls setVoice(0,
        // ...). For example, ids "7,8" in CREATE give [self, 7, 8].
        callInfo.getMembers().add(0, new MeetingMember(selfUser, true));
    }

    /**
     * Rebuilds the comma-joined ids of the current members and stores them in memberIds. For
     * example, members 101 and 205 give "101,205". The result serves as the exclusion list for the
     * picker and as the existing-member list in sendFullRecord.
     */
    private String buildMemberIds() {
        StringBuilder ownerIds = new StringBuilder();
        for (int i = 0; i < callInfo.getMembers().size(); i++) {
            if (i != 0) ownerIds.append(",");
            ownerIds.append(callInfo.getMembers().get(i).getUser().getID());
        }
        callInfo.memberIds = ownerIds.toString();
        return callInfo.memberIds;
    }
    // endregion

    // region 广播接收器管理
    private void registerCallReceiver() {
        // Registered first in onCreate and removed in onDestroy, giving one registration per
        // activity instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.onGroupAVCallCreateStatus");
        registerReceiver(callStatusReceiver, intentFilter);
    }

    private void unregisterCallReceiver() {
        unregisterReceiver(callStatusReceiver);
    }
    // endregion

    // region SCC引擎初始化
    private void initSccEngine() {
        // 如果已有会议实例，则先释放
        if (IMApplication.mMeetingKit != null) {
            IMApplication.mMeetingKit.release();
        }
        String appKey = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_key");
        String appSecret = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_secret");
        // Missing configuration closes the screen. startCallFromIntent then sees isFinishing and
        // stops before joining or ringing.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            ToastUtils.showToastRes(R.string.im_audio_server_configuration_error);
            isHangUp = true;
            finish();
            return;
        }
        SccEngine.init(getApplicationContext(), appKey);
        SccEngineConfig config = new SccEngineConfig();
        config.appKey = appSecret;
        config.onlyTwoParticipants = false;
        // A nonzero return is a failure, and its code is appended to the toast text.
        int ret = SccEngine.shareInstance().createWithConfig(getApplicationContext(), config);
        if (ret != 0) {
            ToastUtils.showToast(getString(R.string.im_av_sdk_init_failed) + "：" + ret);
            isHangUp = true;
            finish();
            return;
        }
        // Engine events go to the shared GroupCallManager, which holds the listener set in
        // registerCallbacks. This is why registerCallbacks runs before this method.
        SccEngine.shareInstance().setEngineHandler(callInfo);
    }
    // endregion

    // region 回调注册
    private void registerCallbacks() {
        callInfo.setListener(new GroupCallManager.GroupCallListener() {
            @Override
            public void onRoomReady() {
                // Records when the room became ready and starts the manager's timeout task.
                // Neither happens until the engine reports the room.
                callInfo.startTime = System.currentTimeMillis();
                callInfo.startTimeoutTask();
            }

            @Override
            public void onJoinSuccess(long joinedRoomId, int uid, int result) {
                // CREATE posts the audio record with the invite list, then shows the room. JOIN
                // already showed the room in startCallFromIntent, so it only refreshes the grid.
                // INVITED shows the room now, because the ring panel was up until it was accepted.
                switch (callInfo.callType) {
                    case "CREATE":
                        BAIMManager.getInstance().sendAudioRecord(selfUser.getID(), callInfo.groupId, callInfo.callerId, callInfo.roomId, callInfo.memberIds);
                        nineAdapter.setData(callInfo.members);
                        showRoomView();
                        break;
                    case "JOIN":
                        nineAdapter.setData(callInfo.members);
                        break;
                    case "INVITED":
                        nineAdapter.setData(callInfo.members);
                        showRoomView();
                        break;
                }
            }

            @Override
            public void onMemberJoined(long uid, String name, String extra, int index, boolean isUpdateAll) {
                // isUpdateAll redraws the whole grid. Otherwise only the cell at index is rebound.
                if (isUpdateAll) nineAdapter.notifyDataSetChanged();
                else nineAdapter.notifyItemChanged(index);
            }

            @Override
            public void onMemberLeft(int uid, int reason, int index) {
                // The cell at index is rebound rather than removed, so the grid keeps its size
                // here.
                nineAdapter.notifyItemChanged(index);
            }

            @Override
            public void onMemberAudioStopped(int uid, int index) {
                setVoice(index, false, false);
            }

            @Override
            public void onMemberSpeakingChanged(int position, boolean isSpeaking) {
                setVoice(position, isSpeaking, false);
            }

            @Override
            public void onMemberTimeout(int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the only callback here that removes a grid item, and the
                        // notification is run on the main thread.
                        nineAdapter.notifyItemRemoved(position);
                    }
                });
            }

            @Override
            public void onTimerTick() {
                updateCallTime();
            }
        });
    }
    // endregion

    // region 加入 SCC 房间
    private void joinSccRoom() {
        Logger.log("roomID：" + callInfo.callerId);
        // The user id must be a numeric string within int range, or parseInt throws
        // NumberFormatException. callerId serves as the engine room id.
        SccEngine.shareInstance().joinRoom("", callInfo.callerId, Integer.parseInt(selfUser.getID()), selfUser.getName(), "");
    }
    // endregion

    // region 界面展示与通话控制
    public void showRoomView() {
        // Can be reached from onJoinSuccess, from the JOIN start path and from restore, so
        // removeAllViews keeps a single bottom bar. A new AudioBottomView also replaces the one
        // updateCallTime writes to.
        multiRoomLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        chatBottomContainer.removeAllViews();
        audioBottomView = new AudioBottomView(MultiplayerNewCallActivity.this);
        audioBottomView.setAudioBottomListener(new AudioBottomView.AudioBottomListener() {
            @Override
            public void onMicChanged(boolean isMicOn) {
                if (isMicOn) {
                    SccEngine.shareInstance().startAudio();
                    // Index 0 is self. Passing true for ismyselfTalking switches the icon between
                    // the muted and unmuted images instead of hiding it.
                    setVoice(0, true, true);
                } else {
                    SccEngine.shareInstance().stopAudio();
                    setVoice(0, false, true);
                }
            }

            @Override
            public void onSpeakerChanged(boolean isHandFree) {
                SccEngine.shareInstance().setLoudspeakerStatus(isHandFree);
            }

            @Override
            public void onHangup() {
                leaveCallAndExit();
            }
        });
        chatBottomContainer.addView(audioBottomView);
    }

    private void leaveCallAndExit() {
        // This local variable hides the field of the same name. It is 1 when self is the only
        // member left, so a size of 1 gives 1 and a size of 3 gives 0.
        int isHangUp = callInfo.members.size() <= 1 ? 1 : 0;
        BAIMManager.getInstance()
                .sendLocalRecord(selfUser.getID(), callInfo.groupId, callInfo.callerId, callInfo.roomId,isHangUp);

        // The duration text comes from the elapsed seconds. After leaveRoom and finish, onDestroy
        // stops the media and destroys the engine.
        String content = getString(R.string.im_av_call_time) + CallEngineHandler.formatDuration(callInfo.getElapsedSeconds());
        String detail = getString(R.string.im_av_call_audio);
        BAIMManager.getInstance().sendGroupCallRecord(callInfo.groupId, content, detail);
        SccEngine.shareInstance().leaveRoom();
        finish();
    }
    // endregion

    // region 网络请求与成员加载
    public void getChatRoomUserId(String url) {
        // The request is asynchronous, and onResponse runs on an OkHttp worker thread. That is why
        // joinSccRoom is posted to the UI thread here.
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Only code 200 is acted on. Any other code leaves the ring panel as it is.
                    if (jsonObject.getInt("code") == 200) {
                        // An empty userList means nobody is online yet, so the room is joined
                        // directly and the join record is sent.
                        if (TextUtils.isEmpty(jsonObject.getString("userList"))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    joinSccRoom();
                                }
                            });
                            BAIMManager.getInstance()
                                    .sendPhotoRecord(selfUser.getID(), callInfo.groupId, callInfo.callerId, callInfo.roomId);
                        } else {
                            RoomUserList userListEntities = new Gson().fromJson(responseBody, new TypeToken<RoomUserList>() {
                            }.getType());
                            // Fewer than nine online users leaves a place for self. For example, 8
                            // online lets this user join as the ninth, while 9 closes the screen
                            // with a room-full toast.
                            if (userListEntities.getUserList().size() < 9) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        joinSccRoom();
                                    }
                                });
                                BAIMManager.getInstance()
                                        .sendPhotoRecord(selfUser.getID(), callInfo.groupId, callInfo.callerId, callInfo.roomId);
                            } else {
                                ToastUtils.showToast(getString(R.string.im_room_full));
                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON closes the screen.
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }
    // endregion

    // region 呼叫等待界面与超时处理
    public void showRingView() {
        loadingLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);

        // The inviter id is read from the intent again rather than from createUser. An unknown id
        // still reaches displayAvatar, but with a null user.
        String tUserId = getIntent().getStringExtra("CREATEUSERID");
        if (!TextUtils.isEmpty(tUserId)) {
            BAUser user = BADataHelper.getUserById(this, tUserId);
            AvatarLoader.getInstance().displayAvatar(this, user, userPhotoView);
            // The inviter is shown on the ring view alongside the invited members, when known.
            if (user != null) {
                inviteUserNameText.setText(user.getName());
                callInfo.getMembers().add(new MeetingMember(user, true));
            }
        }
        // The timeout is cancelled in onAgree and in onDestroy. Refusing instead finishes, which
        // reaches onDestroy.
        handler.postDelayed(inviteTimeoutTask, 15 * 1000);  // 15秒

        // The strip shows the members from addMembersFromIds plus the inviter added above.
        avatarAdapter.setData(callInfo.getMembers());
        // isCallStarted is false for JOIN and INVITED and true for CREATE, and IncallView receives
        // it.
        incallView = new IncallView(MultiplayerNewCallActivity.this, callInfo.isCallStarted);
        incallView.setOnIncallListener(new IncallView.IncallListener() {
            @Override
            public void onRefuse() {
                if (createUser != null) {
                    // Builds the refusal record text around the inviter's name. No record is sent
                    // when the inviter is unknown.
                    String content = "你拒绝" + createUser.getName() + "语音通话邀请";
                    String detail = getString(R.string.im_av_call_audio);
                    BAIMManager.getInstance().sendGroupCallRecord(callInfo.groupId, content, detail);
                }
                BAIMManager.getInstance().clearUnread();
                finish();
            }

            @Override
            public void onAgree() {
                BAIMManager.getInstance().clearUnread();
                // The ring-panel entries, including the inviter, are dropped so that the grid
                // starts with self alone at index 0.
                callInfo.getMembers().clear();
                callInfo.getMembers().add(0, new MeetingMember(selfUser, true));
                handler.removeCallbacks(inviteTimeoutTask);
                // The query uses sccSecret as appKey and the room name, so the request goes to the
                // base taken from sccKey.
                String userInfoStr = "appKey=" + sccSecret + "&roomId=" + callInfo.roomId;
                String url = sccKey + "/api/v1/getRoomOnlineUserList?" + userInfoStr;
                getChatRoomUserId(url);
            }
        });
        waitBottomContainer.removeAllViews();
        waitBottomContainer.addView(incallView);
    }
    // endregion

    // region 计时器与悬浮窗权限
    public void updateCallTime() {
        // audioBottomView is null until showRoomView runs, and callInfo is null after onDestroy.
        // Ticks in either state do nothing.
        if (callInfo == null || audioBottomView == null)
            return;
        String timeStr = GroupCallManager.formatDuration(callInfo.getElapsedSeconds());
        audioBottomView.setTimeText(timeStr);

    }

    public static boolean canDrawOverlays(Context context) {
        // Below Android M, overlay permission is granted at install time, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From O_MR1 on, the answer from Settings is used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(context);
        }
        // On versions M through O, a negative answer from Settings is checked by adding a
        // zero-size, non-touchable overlay view. If that succeeds, the permission is treated as
        // working.
        if (Settings.canDrawOverlays(context)) return true;
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null) return false; //getSystemService might return null
            View viewToAdd = new View(context);
            WindowManager.LayoutParams params = null;
            // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays. Earlier
            // versions use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            // The probe view is removed at once, so nothing stays on screen after the check.
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    // endregion

    // region 通话成员音频状态UI更新
    public void setVoice(int index, boolean isSpeaking, boolean ismyselfTalking) {
        // The index is bounded by the member count, not by the child count of the grid. The icon
        // is left alone while the floating window is shown, or while the grid has not laid out
        // that cell yet.
        if (index < callInfo.members.size()) {
            // getChildAt returns null for a cell that is not laid out. That case leaves muteImg
            // null and the icon untouched.
            FrameLayout view = (FrameLayout) nineAvatarList.getChildAt(index);
            ImageView muteImg = view == null ? null : view.findViewById(R.id.iv_mute);
            if (!callInfo.isFloatingMode && muteImg != null) {
                // For your own mic, the icon switches between the muted and unmuted images and
                // stays visible. For others, the speaking icon is visible only while they speak.
                if (ismyselfTalking) {
                    if (isSpeaking) {
                        muteImg.setImageResource(R.drawable.im_no_mute);
                    } else {
                        muteImg.setImageResource(R.drawable.im_mute);
                    }
                } else {
                    muteImg.setImageResource(R.drawable.im_speak);
                    if (isSpeaking) {
                        muteImg.setVisibility(View.VISIBLE);
                    } else {
                        muteImg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    // endregion

    // region 生命周期与权限回调
    @Override
    protected void onResume() {
        super.onResume();

        // Asks again on every resume while either camera or microphone permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED || audioPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and the pending timeout are removed in every case, even when the call moves
        // to the floating window.
        unregisterCallReceiver();
        handler.removeCallbacks(inviteTimeoutTask);
        BAIMManager.getInstance().setRecordRead(callInfo.groupId, ImConfig.getInstance().getUserId());
        // In floating mode the engine, the room, the in-call flag and the shared members are all
        // kept for the floating service.
        if (callInfo.isFloatingMode) return;
        // The media is stopped before leaving the room, and the engine is destroyed last.
        SccEngine.shareInstance().stopPreview();
        SccEngine.shareInstance().stopVideo();
        SccEngine.shareInstance().stopAudio();
        SccEngine.shareInstance().leaveRoom();
        SccEngine.shareInstance().destroy();
        ((IMApplication) getApplication()).setInCalling(false);
        // The shared state is reset so that the next call starts empty.
        callInfo.reset();
        callInfo = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by the picker and the overlay settings page. Only a result
        // carrying selectResult is processed.
        if (requestCode == 0) {
            if (data == null) return;
            String selectResult = data.getStringExtra("selectResult");
            if (selectResult != null) {
                // buildMemberIds runs before the new people are added, so sendFullRecord receives
                // the earlier member list and the selection as two separate lists.
                BAIMManager.getInstance().sendFullRecord(selfUser.getID(), callInfo.groupId, callInfo.callerId, callInfo.roomId, buildMemberIds(), selectResult);
                String[] selectMembers = selectResult.split(",");
                for (int i = 0; i < selectMembers.length; i++) {
                    BAUser user = BADataHelper.getUserById(this, selectMembers[i]);
                    if (user != null) {
                        // Selected ids not found locally are skipped. New members go to the end of
                        // the list, which keeps self at index 0.
                        callInfo.getMembers().add(new MeetingMember(user, false, System.currentTimeMillis()));
                    }
                }
                // The whole grid is redrawn because several members may have been added at once.
                nineAdapter.notifyDataSetChanged();
            }
        }
    }
    // endregion
}
