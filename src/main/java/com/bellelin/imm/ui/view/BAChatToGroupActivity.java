/*
 * Shows one group conversation. It loads the group named by the contactID extra, its members and
 * nicknames, and its history into a ChatAdapter, then keeps the list current from app broadcasts
 * that messageReceiver filters by group ID. Text, quoted replies, shared content and forwarded
 * messages go out through BAIMManager, and files, images, voice and video through UploadManager;
 * each new message is added to the adapter at once. A horizontal banner lists ongoing group calls:
 * call broadcasts give room entries of the form roomId,roomName, getChatRoomUserId asks an HTTP
 * service for each room's online users and rebuilds that room's entry in callBannerUserList on the
 * UI thread, and a tap on an entry joins the room. Mute notices and the stored member state turn
 * the input controls on or off, and onCreate must finish its setup before the receiver, listeners
 * and banner handlers can use chatTarget, chatAdapter and callBannerAdapter.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.response.BAResponseGCU;
import com.bellelin.basdk.cmd.response.BAResponseGNC;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BADraft;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.data.CallRoomInfo;
import com.bellelin.basdk.data.RoomOnlineUsers;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.MultiplayerNewCallActivity;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.data.BANoticeMsg;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.adapter.GroupAvatarAdapter;
import com.bellelin.imm.ui.contact.MessageListLoader;
import com.bellelin.imm.ui.fragment.BASendToFragment;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BAChatToGroupActivity extends BABaseChatActivity {

    /**
     * Filled by BADataHelper.loadGroupMembers in onCreate and again on onGetGroupMembers and
     * OnSetGroupNickName. appendUserNames searches it when a user has no group nickname. It stays
     * null until onCreate creates it.
     */
    private List<BAUser> groupMembers;
    /**
     * Maps user ID to group nickname. The same map is handed to chatAdapter through setNicknames,
     * and appendUserNames checks it before any other name source.
     */
    private Map<String, String> groupNickNames = new HashMap<>();
    /**
     * Created in initCallBanner and bound to callBannerUserList. Taps on its items start a group
     * call through startGroupCall.
     */
    protected GroupAvatarAdapter callBannerAdapter;

    private Map<String, Integer> userIndexMap = new HashMap<String, Integer>();
    /**
     * Room entries as roomId,roomName strings from the latest call broadcast. Each banner or call
     * event replaces the list instead of merging into it, and each entry is sent to
     * getChatRoomUserId.
     */
    private List<String> callRoomInfos = new ArrayList<>();

    /**
     * Overwritten by every getChatRoomUserId call, as is callRoomName, so both hold the most
     * recent request's room and not the room of the response being handled.
     */
    private String callRoomId;
    private String callRoomName;
    /**
     * Read once, when the activity object is built. Mute notices compare childID with it, and
     * updateMuteState checks it.
     */
    private String currentUserId = ImConfig.getInstance().getUserId();

    /**
     * Handles every action registered in registerMessageReceiver. Group-scoped actions are ignored unless they
     * name chatTarget. A registered action with no branch of its own, such as onExitGroup, falls
     * through to the last else, which closes the screen when groupID matches.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The base class handles shared chat actions first. A true result means the intent is
            // consumed, and then none of the group branches below runs.
            if (handleChatBroadcast(context, intent)) {
                return;
            }
            if ("com.bellelin.imm.GMsgReceived".equals(intent.getAction())) {
                // The service puts the message as the Serializable that BAMessage is.
                BAGroupMsg msg = (BAGroupMsg) intent.getSerializableExtra("msg");
                // Messages for other groups are ignored. This ID match ignores case, unlike the
                // other group checks in this receiver.
                if (msg != null && msg.getGroupID().equalsIgnoreCase(chatTarget.getID())) {
                    // The read receipt goes out before the message is shown.
                    BAIMManager.getInstance().sendGroupMessageRead(msg);
                    showReceived(msg);
                }
            } else if ("com.bellelin.imm.onGMsgSendOK".equals(intent.getAction())) {
                // A send confirmation carries the message ID, an optional server date (0 when
                // absent) and an optional body from the server.
                String id = intent.getStringExtra("msgID");
                long msgDate = intent.getLongExtra("msgDate", 0);
                BAMessage msgTemp = chatAdapter.getMessageById(id);
                if (msgTemp != null) {
                    // A zero date means the broadcast carried no date, so the local timestamp is
                    // kept.
                    if (msgDate != 0) {
                        msgTemp.setDate(msgDate);
                    }
                    String msgContent = intent.getStringExtra("msgContent");
                    if (!TextUtils.isEmpty(msgContent)) {
                        msgTemp.setBody(msgContent);
                        // The cached rendering of this message is dropped so the adapter draws it
                        // again from the new body.
                        chatAdapter.removeMessageCache(id);
                    }
                    chatAdapter.notifyDataSetChanged();
                } else {
                    // The message is not in the list yet, so it is read from the database. It is
                    // added only if it belongs to this group and the confirmation carried a date.
                    BAGroupMsg msg = BADataHelper.getGroupMsgById(context, id);
                    if (msg != null && msg.getGroupID().equals(chatTarget.getID()) && msgDate != 0) {
                        msg.setDate(msgDate);
                        chatAdapter.addMessage(msg);
                        chatAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                }

            } else if ("com.bellelin.imm.onGroupAddMembers".equals(intent.getAction())) {
                String groupID = intent.getStringExtra("groupID");
                if (!chatTarget.getID().equals(groupID)) {
                    return;
                }
                // This action gives display names directly, not user IDs, so no lookup through
                // appendUserNames is needed. Example: [Ann, Bo] gives "Ann Bo " followed by the
                // join text.
                ArrayList<String> userNameList = intent.getStringArrayListExtra("userNameList");
                StringBuilder sb = new StringBuilder();
                for (String name : userNameList) {
                    sb.append(name).append(" ");
                }
                // A group type of 2 selects the discussion wording, and every other type uses the
                // group wording.
                if (((BAGroup) chatTarget).getType() == 2) {
                    sb.append(getString(R.string.im_text_join_discuss));
                } else {
                    sb.append(getString(R.string.im_text_join_group));
                }
                chatAdapter.addMessage(new BANoticeMsg(sb.toString()));
                chatAdapter.notifyDataSetChanged();

            } else if ("com.bellelin.imm.onGroupChangeManagers".equals(intent.getAction())) {
                String groupID = intent.getStringExtra("groupID");
                if (!chatTarget.getID().equals(groupID)) {
                    return;
                }
                // When the extra is missing, the change is treated as granting admin rights.
                boolean isSetMgr = intent.getBooleanExtra("isSetMgr", true);
                ArrayList<String> userIDList = intent.getStringArrayListExtra("userIDList");
                StringBuilder sb = new StringBuilder();
                appendUserNames(sb, userIDList);
                // An empty builder means none of the IDs resolved to a name, so no notice is
                // added.
                if (sb.length() == 0) {
                    return;
                }
                if (isSetMgr) {
                    sb.append(getString(R.string.im_text_become_admin));
                } else {
                    sb.append(getString(R.string.im_text_remove_admin));
                }
                chatAdapter.addMessage(new BANoticeMsg(sb.toString()));
                chatAdapter.notifyDataSetChanged();

            } else if ("com.bellelin.imm.onGroupChangeOwner".equals(intent.getAction())) {
                String groupID = intent.getStringExtra("groupID");
                if (!chatTarget.getID().equals(groupID)) {
                    return;
                }
                // The new owner's ID arrives in childID and is wrapped in a one-element list so
                // appendUserNames can resolve it. Unlike the manager and removal branches, this
                // one adds the notice even when no name was found.
                String openerId = intent.getStringExtra("childID");
                ArrayList<String> userIDList = new ArrayList<>();
                userIDList.add(openerId);
                StringBuilder sb = new StringBuilder();
                appendUserNames(sb, userIDList);
                sb.append(getString(R.string.im_text_become_owner));
                chatAdapter.addMessage(new BANoticeMsg(sb.toString()));
                chatAdapter.notifyDataSetChanged();
            } else if ("com.bellelin.imm.onGroupRemoveMembers".equals(intent.getAction())) {
                String groupID = intent.getStringExtra("groupID");
                if (!chatTarget.getID().equals(groupID)) {
                    return;
                }
                ArrayList<String> userIDList = intent.getStringArrayListExtra("userIDList");
                StringBuilder sb = new StringBuilder();
                appendUserNames(sb, userIDList);
                if (sb.length() == 0) {
                    return;
                }
                if (((BAGroup) chatTarget).getType() == 2) {
                    sb.append(getString(R.string.im_text_exit_discuss));
                } else {
                    sb.append(getString(R.string.im_text_exit_group));
                }
                chatAdapter.addMessage(new BANoticeMsg(sb.toString()));
                chatAdapter.notifyDataSetChanged();
            } else if ("com.bellelin.imm.onGetGroupMembers".equals(intent.getAction())) {
                // Refills groupMembers and groupNickNames from the database when the member list
                // broadcast arrives; onCreate starts that fetch.
                BADataHelper.loadGroupMembers(context, chatTarget.getID(), groupMembers, null, groupNickNames, null);
            } else if ("com.bellelin.imm.onDeleteGroup".equals(intent.getAction())) {
                // The screen closes only once the group is gone from the database, so a broadcast
                // for a group that is still stored leaves the screen open.
                if (BADataHelper.getGroupById(context, chatTarget.getID()) == null) {
                    if (((BAGroup) chatTarget).getType() == 2) {
                        ToastUtils.showToast(context.getResources().getString(R.string.im_discuss_deleted));
                    } else {
                        ToastUtils.showToast(context.getResources().getString(R.string.im_group_deleted));
                    }
                    finish();
                }
            } else if ("com.bellelin.imm.onExitedGroup".equals(intent.getAction())) {
                // Uses the same database check as onDeleteGroup, with exit wording in the toast.
                if (BADataHelper.getGroupById(context, chatTarget.getID()) == null) {
                    if (((BAGroup) chatTarget).getType() == 2) {
                        ToastUtils.showToast(context.getResources().getString(R.string.im_text_exit_discuss));
                    } else {
                        ToastUtils.showToast(context.getResources().getString(R.string.im_text_exit_group));
                    }
                    finish();
                }
            } else if ("com.bellelin.imm.OnSetGroupNickName".equals(intent.getAction())) {
                String userId = intent.getStringExtra("childID");
                String nickName = intent.getStringExtra("nickName");
                // The map is updated first so that both the reload and setNicknames see the new
                // nickname.
                groupNickNames.put(userId, nickName);
                BADataHelper.loadGroupMembers(context, chatTarget.getID(), groupMembers, null, groupNickNames, null);
                chatAdapter.setNicknames(groupNickNames);
            } else if ("onGroupAvCallBannerReceived".equals(intent.getAction())) {
                BAResponseGCU message = (BAResponseGCU) intent.getSerializableExtra("onGroupAvCallBannerReceived");
                // roomInfo holds one or more rooms separated by |, each written as
                // roomId,roomName. For example, "r1,n1|r2,n2" gives two entries and two requests.
                if (!TextUtils.isEmpty(message.getRoomInfo()) && message.getGroupID().equals(chatTarget.getID())) {
                    String roomInfo = message.getRoomInfo();
                    // Arrays.asList gives a fixed-size list backed by the split array. The call
                    // branch below replaces it with a new ArrayList.
                    callRoomInfos = Arrays.asList(roomInfo.split("\\|"));
                    for (int i = 0; i < callRoomInfos.size(); i++) {
                        getChatRoomUserId(callRoomInfos.get(i), i);
                    }
                }
            } else if ("com.bellelin.imm.onGroupAVCallReceived".equals(intent.getAction())) {
                BAResponseGNC message = (BAResponseGNC) intent.getSerializableExtra("com.bellelin.imm.onGroupAVCallReceived");
                // Group IDs are compared after trimming and lowercasing both sides.
                if (message.getGroupID().trim().toLowerCase().equals(chatTarget.getID().trim().toLowerCase())) {
                    if (message.getRoomClose() == 1) { //1是房间关闭
                        // The closed room's ID is the part of getRoomID before the first comma. An
                        // ID with no comma ends the handler with no change. Each matching banner
                        // entry is removed and the indicator count updated, and the banner is
                        // hidden once no entries remain.
                        for (int i = 0; i < callBannerUserList.size(); i++) {
                            String[] roomInfo = message.getRoomID().split(",");
                            if (roomInfo.length <= 1) {
                                return;
                            }
                            String roomId = roomInfo[0];
                            if (callBannerUserList.get(i).getRoomId().equals(roomId)) {
                                callBannerUserList.remove(i);
                                callBannerAdapter.notifyDataSetChanged();
                                bannerIndicator.setNumber(callBannerUserList.size());
                            }
                            if (callBannerUserList.size() > 0) {
                                ll_banner.setVisibility(View.VISIBLE);
                            } else {
                                ll_banner.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // For other operations the room is requested again, so the banner shows
                        // its current online users.
                        switch (message.getOptype()) {
                            case "createinvited":
                            case "invited":
                            case "quit":
                                // Invite and quit events give the room ID and the name separately,
                                // so they are joined into the roomId,roomName form that
                                // getChatRoomUserId expects.
                                callRoomInfos = new ArrayList<>();
                                callRoomInfos.add(message.getRoomID() + "," + message.getRoomName());
                                for (int i = 0; i < callRoomInfos.size(); i++) {
                                    getChatRoomUserId(callRoomInfos.get(i), i);
                                }
                                break;
                            case "join":
                                // Join events pass getRoomID as the whole entry, so a request is
                                // sent only when that value itself contains a comma.
                                callRoomInfos = new ArrayList<>();
                                callRoomInfos.add(message.getRoomID());
                                for (int i = 0; i < callRoomInfos.size(); i++) {
                                    getChatRoomUserId(callRoomInfos.get(i), i);
                                }
                                break;
                        }
                    }
                }
            } else if ("com.bellelin.imm.onGroupMuteNotice".equals(intent.getAction())) {
                String childID = intent.getStringExtra("childID");
                String muteStatus = intent.getStringExtra("muteStatus");
                // May be null for users missing from the local database. In that case only the
                // input state can change, and no notice is added.
                BAUser childUser = BADataHelper.getUserById(BAChatToGroupActivity.this, childID);
                // A muteStatus of "0" lifts a mute and "1" imposes one. Any other value changes
                // nothing but still refreshes the list.
                switch (muteStatus) {
                    case "0":
                        // The input controls change only when the notice names the current user.
                        // Notices about anyone else just add a line to the chat.
                        if (childID.equals(currentUserId)) {
                            etChatInput.setHint(R.string.im_hint_word);
                            ivInputFunBtn.setClickable(true);
                            etChatInput.setEnabled(true);
                            ivSmileyBtn.setClickable(true);
                            viChatFunBtn.setClickable(true);
                            setMute(false);

                        }
                        if (childUser != null) {
                            chatAdapter.addMessage(new BANoticeMsg(childUser.getName() + " " + getString(R.string.im_unbanned_by_the_administrator)));
                        }
                        break;
                    case "1":
                        if (childID.equals(currentUserId)) {
                            etChatInput.setHint(R.string.im_you_have_been_muted);
                            // Open panels are closed before the controls are disabled.
                            hideAllPanels(true);
                            ivInputFunBtn.setClickable(false);
                            etChatInput.setEnabled(false);
                            ivSmileyBtn.setClickable(false);
                            viChatFunBtn.setClickable(false);

                            // While inputMode is 1, changeInputFunBtn is called, so the input is
                            // not left in that mode once ivInputFunBtn can no longer be clicked.
                            if (inputMode == 1) {
                                changeInputFunBtn();
                            }
                            setMute(true);
                        }
                        if (childUser != null) {
                            chatAdapter.addMessage(new BANoticeMsg(childUser.getName() + " " + getString(R.string.im_mute_by_administrator)));
                        }
                        break;
                }
                chatAdapter.notifyDataSetChanged();
            } else {
                // Any other registered action lands here. The screen closes when the action's
                // groupID extra names this group, and an intent without groupID is ignored.
                String groupID = intent.getStringExtra("groupID");
                if (!TextUtils.isEmpty(groupID) && groupID.equals(chatTarget.getID())) {
                    BAChatToGroupActivity.this.finish();
                }
            }

        }
    };

    /**
     * Resolves each user ID to a display name and appends it followed by a space. It tries the
     * group nickname first, then the name in groupMembers (the last match wins), then the user
     * record in the database, and skips IDs that resolve to nothing. Example: for IDs a and b,
     * with a nicknamed Ann and b unknown everywhere, the result is "Ann ".
     */
    private void appendUserNames(StringBuilder sb, ArrayList<String> userIDList) {
        for (String userId : userIDList) {
            String nickName = groupNickNames.get(userId);
            String name = "";
            if (TextUtils.isEmpty(nickName)) {
                for (BAUser groupMember : groupMembers) {
                    if (groupMember.getID().equals(userId)) {
                        name = groupMember.getName();
                    }
                }
                // The database lookup runs only when neither the nickname map nor the member list
                // gave a name.
                if (TextUtils.isEmpty(name)) {
                    BAUser user = BADataHelper.getUserById(chatContext, userId);
                    if (user != null) {
                        name = user.getName();
                    }
                }
            } else {
                name = nickName;
            }
            if (!TextUtils.isEmpty(name)) {
                sb.append(name).append(" ");
            }

        }
    }

    /**
     * Order matters here. initCallBanner creates callBannerAdapter, which the listener near the
     * end needs. chatAdapter must exist before registerMessageReceiver registers the receiver, because every
     * handler uses it. reloadMessages loads this group's history and needs messageLoader
     * and chatAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatContext = this;
        // contactID holds the group ID, and the group itself is read from the local database.
        String id = getIntent().getStringExtra("contactID");
        chatTarget = BADataHelper.getGroupById(BAChatToGroupActivity.this, id);
        showFunctionPanel(getFunctionIcons());
        // The group's members (416): the onGetGroupMembers broadcast reloads them below.
        BAIMManager.getInstance().fetchGroupMembers(id);
        // The banner is set up before the null check, so callBannerAdapter exists even when the
        // screen closes at once.
        initCallBanner();
        if (chatTarget != null) {
            titleName.setText(chatTarget.getName());
        } else {
            // Without a stored group there is nothing to show, so the activity closes before any
            // adapter or receiver is created.
            finish();
            return;
        }
        messageLoader = new MessageListLoader(BAChatToGroupActivity.this);
        chatAdapter = new ChatAdapter(BAChatToGroupActivity.this);
        groupMembers = new ArrayList<>();
        if (chatTarget != null) {
            BADataHelper.loadGroupMembers(BAChatToGroupActivity.this, chatTarget.getID(), groupMembers, null, groupNickNames, null);
        }
        // Passes the same map that the nickname broadcast later edits.
        chatAdapter.setNicknames(groupNickNames);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatRecyclerView.setAdapter(chatAdapter);

        titleRightImage1.setVisibility(View.VISIBLE);
        titleRightImage1.setImageResource(R.drawable.im_chat_title_group_info);

        // Registers the broadcast receiver; see registerMessageReceiver.
        registerMessageReceiver();
        reloadMessages();

        onMsgListDataChanged();
        loadGifExpressions();

        // When anchorMsgID is given, the list jumps to that message.
        String msgId = getIntent().getStringExtra("anchorMsgID");
        scrollToMessageId(msgId);

        //编辑草稿部分
        BADraft draft = AppUtils.getDraft(this, chatTarget.getID());
        // A saved draft is restored as emoji text with the cursor at its end. The send button is
        // shown in place of the function button.
        if (draft != null && !TextUtils.isEmpty(draft.getContent())) {
            etChatInput.setText(emojiManager.toEmojiText(draft.getContent()));
            etChatInput.setSelection(emojiManager.toEmojiText(draft.getContent()).length());
            btnChatSend.setVisibility(View.VISIBLE);
            viChatFunBtn.setVisibility(View.GONE);
        }

        //添加转发消息上其他应用
        String shardContent = getIntent().getStringExtra(BASendToFragment.shardContentExtraKey);
        if (!TextUtils.isEmpty(shardContent) && (shardContent.contains("content://") || shardContent.contains("file://"))) {
            onPathSelectedWithType(FileUtils.uriToPath(this, Uri.parse(shardContent)), 0);
        } else if (!TextUtils.isEmpty(shardContent) && isReadyToSend()) {
            // When not ready to send, the shared text is not sent and the setup below still runs.
            BAMessage msg = BAIMManager.getInstance().sendGroupReply(shardContent, (BAGroup) chatTarget, quotedMessage, mentionSpanManager);
            // mergeMsg is used only when sendGroupReply returned null. It is then built into an
            // HTML message with the merged-message subject and sent through sendMessageWithFile,
            // without being added to the list here.
            String mergeMsg = getIntent().getStringExtra("mergeMsg");

            // The input and any quote are cleared the same way as after a tap on the send button.
            etChatInput.setText("");
            quotedMessage = null;
            llMsgOriginal.setVisibility(View.GONE);

            if (msg != null) {
                chatAdapter.addMessage(msg);
                chatAdapter.notifyDataSetChanged();
            } else if (!TextUtils.isEmpty(mergeMsg)) {
                String subject = getString(R.string.im_msg_subject_merge_msg);
                BANormalMsg msg2 = BAIMManager.getInstance().buildGroupHtmlMsg(mergeMsg, (BAGroup) chatTarget, subject);
                BAIMManager.getInstance().sendMessageWithFile(msg2, chatTarget.getID());
            }
        }

        //添加可以转发单条消息
        Parcelable parcel = getIntent().getParcelableExtra("forwardMsg");
        // A single forwarded message arrives as a Parcelable and is sent unchanged to this group,
        // again only when isReadyToSend allows it. It is not added to the list here.
        if (parcel != null && isReadyToSend()) {
            BAMessage message = (BAMessage) parcel;
            BAIMManager.getInstance().sendMessageWithFile(message, chatTarget.getID());
        }
        SdkManager.getInstance().getGroupHandler().requestDeleteGroup(chatTarget.getID());
        // Marks this group's records as read for the logged-in user.
        BAIMManager.getInstance().setRecordRead(chatTarget.getID(), ImConfig.getInstance().getUserId());

        // Each banner item handed to the listener is cast to CallRoomInfo, the type that
        // getChatRoomUserId puts into callBannerUserList.
        callBannerAdapter.setListener(group -> startGroupCall((CallRoomInfo) group));
        // Listeners are attached after chatAdapter exists, because setupListeners sets listeners
        // on it.
        setupListeners();
        // The stored mute state is applied last, after the listeners are in place.
        updateMuteState();

    }

    /**
     * Opens the multiparty call screen to join an existing room. It passes the banner entry's room
     * ID, group ID, room name and comma-separated member IDs. If IMApplication reports a call
     * already in progress, the join is blocked with a toast.
     */
    private void startGroupCall(CallRoomInfo roomInfo) {

        if (((IMApplication) getApplication()).getInCalling()) {
            ToastUtils.showToastRes(R.string.in_call_please_finish);
            return;
        }
        Intent intent = new Intent(chatContext, MultiplayerNewCallActivity.class);
        intent.putExtra("ROOM_ID", roomInfo.getRoomId());
        intent.putExtra("GROUP_ID", roomInfo.getGroupId());
        intent.putExtra("ROOM_NAME", roomInfo.getRoomName());
        intent.putExtra("INVITE_MEMBERS", roomInfo.getMemberIds());
        intent.putExtra("CALL_STATUS", "JOIN");
        // FLAG_ACTIVITY_NEW_TASK starts the call screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * sccKey serves as the base URL of the room service, and sccSecret as its appKey parameter.
     * Both are read from the login's system parameters while the activity is constructed, so login
     * info must exist by then.
     */
    String sccKey = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_key");
    String sccSecret = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_secret");

    /**
     * Requests the online users of one room and rebuilds that room's banner entry. callRoomInfo
     * must be roomId,roomName: the roomId keys the banner entry and the roomName goes into the
     * query. Example: "r1,n1" requests
     * <sccKey>/api/v1/getRoomOnlineUserList?appKey=<sccSecret>&roomId=n1.
     */
    public void getChatRoomUserId(String callRoomInfo, int index) {
        // Without both service parameters no request can be built, so a configuration error toast
        // is shown instead.
        if (TextUtils.isEmpty(sccKey) || TextUtils.isEmpty(sccSecret)) {
            ToastUtils.showToast(getString(R.string.im_audio_server_configuration_error));
            return;
        }

        String[] roomInfo = callRoomInfo.split(",");
        // An entry with no comma has no room name and is dropped without any message.
        if (roomInfo.length <= 1) {
            return;
        }
        callRoomId = roomInfo[0];
        callRoomName = roomInfo[1];
        String paramsString = "appKey=" + sccSecret + "&roomId=" + callRoomName;
        String url = sccKey + "/api/v1/getRoomOnlineUserList?" + paramsString;

        // The entry, the user list and the ID builder are created per request, so each response
        // fills its own objects even when several requests overlap.
        CallRoomInfo bannerEntry = new CallRoomInfo();
        List<BAUser> users = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        // Both callbacks run on an OkHttp worker thread. The response is handled on the UI
        // thread, where callBannerUserList is edited. A failed request does
        // nothing, so the banner keeps its previous entries.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, because string() reads the network
                // stream. Only the resulting text crosses to the UI thread.
                String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A code other than 200 leaves the entries as they are and only redraws the
                    // banner.
                    if (TextUtils.isEmpty(body) || jsonObject.getInt("code") != 200) {
                        refreshCallBanner();
                    } else {
                        if (TextUtils.isEmpty(jsonObject.getString("userList"))) {//整个房间结束时userList为空
                            // Every banner entry for this room is removed, and the banner is
                            // redrawn after each removal; it hides once no rooms remain.
                            for (int j = 0; j < callBannerUserList.size(); j++) {
                                // The response uses the room entry given when the request was
                                // sent, so later changes to callRoomInfos do not affect it.
                                String[] roomInfo = callRoomInfo.split(",");
                                if (callBannerUserList.get(j).getRoomId().equals(roomInfo[0])) {
                                    callBannerUserList.remove(j);
                                    refreshCallBanner();
                                }
                            }
                        } else {
                            String[] roomInfo = callRoomInfo.split(",");
                            // Any earlier entry for the room is removed first, so the fresh entry
                            // below replaces it instead of duplicating it.
                            for (int i = 0; i < callBannerUserList.size(); i++) {
                                if (roomInfo.length > 0 && callBannerUserList.get(i).getRoomId().equals(roomInfo[0])) {
                                    callBannerUserList.remove(i);
                                }
                            }

                            // The body is parsed a second time, with Gson into RoomOnlineUsers, to
                            // read the user list.
                            Gson gson = new Gson();
                            RoomOnlineUsers roomOnlineUsers = gson.fromJson(body, new TypeToken<RoomOnlineUsers>() {
                            }.getType());
                            // Each online user ID is looked up locally, and a missing user adds
                            // null to users. The IDs are joined with commas: IDs 5, 7 and 9 give
                            // "5,7,9", which startGroupCall later passes as INVITE_MEMBERS.
                            for (int i = 0; i < roomOnlineUsers.getUsers().size(); i++) {
                                BAUser user = BADataHelper.getUserById(BAChatToGroupActivity.this, String.valueOf(roomOnlineUsers.getUsers().get(i).getUserId()));
                                users.add(user);
                                if (i != 0) {
                                    builder.append(",");
                                }
                                builder.append(roomOnlineUsers.getUsers().get(i).getUserId());
                            }
                            bannerEntry.setMemberIds(builder.toString());
                            bannerEntry.setMembers(users);
                            bannerEntry.setRoomId(roomInfo[0]);
                            bannerEntry.setGroupId(chatTarget.getID());
                            bannerEntry.setRoomName(roomInfo[1]);
                            // The rebuilt entry goes to the end of the list, so a refreshed room
                            // moves behind the others in the banner.
                            callBannerUserList.add(bannerEntry);
                            refreshCallBanner();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    }
                });
            }
        });

    }

    /**
     * Redraws the banner from callBannerUserList, updates the page indicator's count and shows the
     * banner only when it holds at least one room. It posts to the UI thread itself, so callers on
     * any thread may use it.
     */
    private void refreshCallBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBannerAdapter.notifyDataSetChanged();
                bannerIndicator.setNumber(callBannerUserList.size());
                if (callBannerUserList.size() > 0) {
                    ll_banner.setVisibility(View.VISIBLE);
                } else {
                    ll_banner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets up the call banner as a horizontal list in which PagerSnapHelper stops on one room per
     * page, and binds callBannerAdapter to callBannerUserList. Later edits reach the screen
     * through notifyDataSetChanged in refreshCallBanner, not through another setData call.
     */
    protected void initCallBanner() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCallBanner.setLayoutManager(layoutManager);

        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(rvCallBanner);
        callBannerAdapter = new GroupAvatarAdapter(R.layout.im_item_call_banner, BAChatToGroupActivity.this);
        rvCallBanner.setAdapter(callBannerAdapter);
        callBannerAdapter.setData(callBannerUserList);
        bannerIndicator.setNumber(callBannerUserList.size());
        rvCallBanner.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // When scrolling stops, the first visible position is taken modulo the entry count
                // for the indicator. With 3 rooms, position 4 shows as 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int index = layoutManager.findFirstVisibleItemPosition();
                    index %= callBannerUserList.size();
                    bannerIndicator.setPosition(index);
                }
            }
        });
    }

    /**
     * Applies the stored mute state at start. A true isMemberApproved result for the current user
     * closes panels and disables the input, smiley and function buttons; a false result enables
     * them. Unlike the mute broadcast, it neither calls setMute nor touches inputMode.
     */
    private void updateMuteState() {
        if (BADataHelper.isMemberApproved(this, chatTarget.getID(), currentUserId)) {
            etChatInput.setHint(R.string.im_you_have_been_muted);
            hideAllPanels(true);
            ivInputFunBtn.setClickable(false);
            etChatInput.setEnabled(false);
            ivSmileyBtn.setClickable(false);
            viChatFunBtn.setClickable(false);
        } else {
            etChatInput.setHint(R.string.im_hint_word);
            ivInputFunBtn.setClickable(true);
            etChatInput.setEnabled(true);
            ivSmileyBtn.setClickable(true);
            viChatFunBtn.setClickable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BAIMManager.getInstance().markRead(null, false);
    }

    @Override
    protected void onVoiceRecorded(String path) {
        super.onVoiceRecorded(path);
        // A recording is sent as type 3, which gets the voice subject.
        onPathSelectedWithType(path, 3);

    }

    @Override
    protected void onFileReturned(String path) {
        super.onFileReturned(path);
        // A returned file goes through onPathSelected and is therefore sent as type 2.
        onPathSelected(path);
    }

    @Override
    protected void onPathSelected(String path) {
        super.onPathSelected(path);
        onPathSelectedWithType(path, 2);
    }

    @Override
    protected void onPathSelectedWithType(String path, int type) {
        super.onPathSelectedWithType(path, type);
        // While isReadyToSend is false nothing is sent and no toast is shown.
        if (!isReadyToSend()) return;
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToastRes(R.string.im_file_path_error);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showToastRes(R.string.im_file_path_error);
            return;
        }

        // The limit is in megabytes, and -1 means no limit. The long suffixes keep the product
        // from overflowing int. Example: a limit of 10 allows files up to 10485760 bytes.
        long maxSize = ImConfig.getInstance().getFileSendLimit();
        if (maxSize != -1 && file.length() > maxSize * 1024l * 1024l) {
            ToastUtils.showToastRes(R.string.im_file_size_bigger_than_limit);
            return;
        }
        BAMessage message = UploadManager.getInstance().sendAttach(chatTarget, path, type, burnMode, new UploadListener() {
            @Override
            public void onUploading(BAAttach attach, int percent) {
                Logger.log("onUploading：percent = " + percent + "%");
            }

            // A failed upload marks the message with status 2 both in the list and in the
            // database. The refresh is posted to the main thread (this runs on the upload thread).
            @Override
            public void onUploadFailed(BAAttach attach, int errorCode) {
                // The failed upload finds its row in the list through the attachment's owner ID,
                // which is used as the message ID.
                BAMessage message = chatAdapter.getMessageById(attach.getOwnerId());
                if (message != null) {
                    message.setStatus(2);
                    BADataHelper.updateGroupMsgStatus(chatContext, message.getId(), message.getStatus());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onUploadOk(BAAttach attach) {

            }
        });
        // Type codes map to subjects: 0 file, 1 folder, 2 image, 3 voice, 4 short video and 7
        // custom. Any other type keeps the subject that sendAttach set.
        switch (type) {
            case 0:
                message.setSubject(getString(R.string.im_text_file));
                break;
            case 2:
                message.setSubject(getString(R.string.im_text_image));
                break;
            case 3:
                message.setSubject(getString(R.string.im_text_voice));
                break;
            case 4:
                message.setSubject(getString(R.string.im_text_tiny_video));
                break;
            case 1:
                message.setSubject(getString(R.string.im_text_folder));
                break;
            case 7:
                message.setSubject("[Custom]");
                break;
        }
        // The message is stored before it is shown.
        BAIMManager.getInstance().saveMessage(message);
        chatAdapter.addMessage(message);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        btnChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent together with any quoted message and the mentions tracked by
                // mentionSpanManager. The input and the quote are then cleared whether or not
                // sendGroupReply returned a message.
                String text = etChatInput.getText().toString();
                BAMessage msg = BAIMManager.getInstance().sendGroupReply(text, (BAGroup) chatTarget, quotedMessage, mentionSpanManager);
                etChatInput.setText("");
                quotedMessage = null;
                llMsgOriginal.setVisibility(View.GONE);
                if (msg != null) {
                    chatAdapter.addMessage(msg);
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
                // The stored draft is deleted after every tap, including taps where no message was
                // built.
                BADraft draft = AppUtils.getDraft(chatContext, chatTarget.getID());
                if (draft != null && !TextUtils.isEmpty(draft.getContent())) {//判断草稿
                    AppUtils.deleteDraft(BAChatToGroupActivity.this, draft.getTargetId());
                }
            }
        });

        titleRightImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BAChatToGroupActivity.this, BAChatToGroupSettingsActivity.class);
                intent.putExtra("contactID", chatTarget.getID());
                // OPEN_SETTING_ACTIVITY tags the result that the settings screen returns.
                startActivityForResult(intent, OPEN_SETTING_ACTIVITY);
            }
        });

        chatAdapter.setMessageListener(new ChatAdapter.OnMessageListener() {
            @Override
            public void onMessage(BAMessage message) {
                // Choosing to quote a message shows its subject in the quote bar and keeps the
                // message in quotedMessage, which the next send attaches. Focus and the keyboard
                // then move to the input.
                llMsgOriginal.setVisibility(View.VISIBLE);
                tvMsgOriginal.setText(EmojiManager.getInstance().toEmojiText(message.getSubject()));
                quotedMessage = message;
                etChatInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        chatAdapter.setMsgIdListener(new ChatAdapter.OnMsgIdListener() {
            @Override
            public void onMsgId(String msgId) {
                // A tap on a message reference scrolls the list to the referenced message.
                scrollToMessageId(msgId);
            }
        });
    }

    /**
     * Guards against registering messageReceiver twice; unregisterMessageReceiver unregisters it only when it was
     * registered.
     */
    private boolean receiverRegistered = false;

    private void registerMessageReceiver() {
        if (receiverRegistered) {
            return;
        }
        // Every action here is offered to handleChatBroadcast first. Actions with no branch of
        // their own in messageReceiver, such as onGMsgSendFailed or OnRevoke, otherwise end in its
        // final else.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.GMsgReceived");
        filter.addAction("com.bellelin.imm.onGMsgSendOK");
        filter.addAction("com.bellelin.imm.onGMsgSendFailed");
        filter.addAction("com.bellelin.imm.onDeleteGroup");
        filter.addAction("com.bellelin.imm.onExitGroup");
        filter.addAction("com.bellelin.imm.onExitedGroup");
        filter.addAction("com.bellelin.imm.clearMsgHistory");
        filter.addAction("com.bellelin.imm.onGroupAddMembers");
        filter.addAction("com.bellelin.imm.onGroupChangeManagers");
        filter.addAction("com.bellelin.imm.onGroupChangeOwner");
        filter.addAction("com.bellelin.imm.onGroupRemoveMembers");
        filter.addAction("com.bellelin.imm.onGetGroupMembers");
        filter.addAction("com.bellelin.imm.OnRevoke");
        filter.addAction("com.bellelin.imm.onRevokeNoticeRefresh");
        filter.addAction("com.bellelin.imm.onCollectOK");
        filter.addAction("com.bellelin.imm.onCollectFailed");
        filter.addAction("com.bellelin.imm.OnSetGroupNickName");
        filter.addAction("com.bellelin.imm.onUserInfosChanged");
        filter.addAction("onGroupAvCallBannerReceived");
        filter.addAction("com.bellelin.imm.onGroupAVCallReceived");
        filter.addAction("com.bellelin.imm.onGroupMuteNotice");
        // Not exported, so only this app's own broadcasts arrive. Each action added here needs a
        // branch in messageReceiver, or it is handled by the final else.
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
        receiverRegistered = true;

    }

    private void unregisterMessageReceiver() {
        if (!receiverRegistered) {
            return;
        }
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here, so it lives as long as the
        // activity.
        unregisterMessageReceiver();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // A count of 1 means exactly one character was inserted at start, so pasted text and
        // deletions never open a picker.
        if (count == 1) {
            char charInput = s.charAt(start);
            // Both the ASCII @ and the full-width ＠ open the member picker in mention mode, but
            // only while mentionPending is set. The SEND_FUN_AT code tags the picker's result.
            if ((charInput == '@' || charInput == '＠') && mentionPending) { // @成员
                Intent intent = new Intent(BAChatToGroupActivity.this, BAGroupMembersActivity.class);
                intent.putExtra("contactID", chatTarget.getID());
                intent.putExtra("selectMode", BAGroupMembersActivity.MODE_FUN_AT);
                startActivityForResult(intent, SEND_FUN_AT);
            }
            // A # opens the company member picker with no further condition. SEND_FUN_JING tags
            // its result.
            if (charInput == '#') {
                startActivityForResult(new Intent(BAChatToGroupActivity.this, BACompanyMembersActivity.class), SEND_FUN_JING);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }
}
