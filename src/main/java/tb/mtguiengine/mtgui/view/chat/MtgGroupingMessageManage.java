/*
 * Encodes and decodes the breakout-group commands that travel as JSON text in the Jupiter group
 * chat. The outgoing methods (sync user info, leave, ask for help, close all) each build an object
 * whose "content" field names the command and pass it to sendMessage, which posts it to the
 * current Jupiter group. Incoming text goes through dispatchMessage, which switches on "content"
 * and turns each known command into an EventBus event, a toast or a reply. Group settings are
 * parsed separately by dispatchGroupInfo. Every caller shares the single eagerly built instance
 * and the Jupiter and engine singletons it reads.
 */
package tb.mtguiengine.mtgui.view.chat;

import android.content.Context;
import android.text.TextUtils;

import com.talriro.jupiter.callback.OnSendMsgCallbackListener;
import com.talriro.jupiter.client.WDMessage;
import com.talriro.jupiter.core.MsgType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusGroupingMeetingInfo;
import tb.mtguiengine.mtgui.event.EventBusHostCloseAllMeeting;
import tb.mtguiengine.mtgui.event.EventBusHostRejectInvite;
import tb.mtguiengine.mtgui.event.EventBusJoinMeetingMessage;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.TRCLOG;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;

/**
 * 分组讨论消息管理：通过 Jupiter 群消息收发分组相关的 JSON 指令
 */
public class MtgGroupingMessageManage {

    /**
     * Built at class load; the private constructor keeps this as the only instance.
     */
    private static MtgGroupingMessageManage mInstance = new MtgGroupingMessageManage();

    public static MtgGroupingMessageManage getInstance() {
        return mInstance;
    }

    private MtgGroupingMessageManage() {
    }

    //向群组同步自己的用户信息
    public void updateUserInfo(Context context) {
        // Name, client type and uid come from the engine's self user; clientType is a byte and is
        // written as a JSON number.
        String displayName = MtgEngineMgr.getInstance().selfUserInfo().displayName;
        byte clientType = MtgEngineMgr.getInstance().selfUserInfo().clientType;
        int uid = MtgEngineMgr.getInstance().selfUid();

        //显示名为空时取 token 中的名称
        if (TextUtils.isEmpty(displayName)) {
            displayName = MtgEngineMgr.getInstance().getMtgToken().getDisplayName();
        }

        // If the token has no name either, nothing is sent, so no entry with an empty name goes
        // out.
        if (TextUtils.isEmpty(displayName)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "ordinaryMessage");
            obj.put("content", "updateUserInfo");
            obj.put("IMId", Jupiter.get().getUserId());
            // curRoom is the room id the engine reports at send time.
            obj.put("curRoom", MtgEngineMgr.getInstance().getRoomInfo().roomId);
            obj.put("displayName", displayName);
            obj.put("clientType", clientType);
            obj.put("uid", uid);
            sendMessage(context, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Parses one incoming group message and acts on its "content" command. Text that is not valid
     * JSON, or that lacks a required field, ends in the empty catch and is dropped after the log
     * line. Messages with no "content" or with an unknown command are ignored.
     */
    public void dispatchMessage(Context context, String content) {
        TRCLOG.info("MtgGroupingMessageManage----content:" + content);
        try {
            JSONObject obj = new JSONObject(content);
            List<User> users = new ArrayList<User>();
            if (obj.has("content")) {
                String msgType = obj.getString("content");
                if (msgType.equals("setUserRoom")) {
                    //设置用户房间
                    int bRoomsOpening = obj.optInt("bRoomsOpening");
                    int bAutoRoom = obj.optInt("bAutoRoom");
                    int bFirst = obj.optInt("bFirst");
                    // A setUserRoom that arrives while discussion is closed is ignored entirely;
                    // bRoomsOpening is 0 when it is set so or absent, because optInt defaults to
                    // 0.
                    if (bRoomsOpening == 0) {
                        return;
                    }
                    // getJSONArray throws when "users" is missing or is not an array, which aborts
                    // the whole message.
                    JSONArray usersinfo = obj.getJSONArray("users");
                    for (int i = 0; i < usersinfo.length(); i++) {
                        JSONObject info = (JSONObject) usersinfo.opt(i);
                        User user = new User();
                        user.imId = info.optLong("IMId");
                        // roomId is required, because getInt throws if it is absent; the catch
                        // sits outside the loop, so users later in the array are then skipped too.
                        user.roomId = info.getInt("roomId");
                        user.roomName = info.optString("roomName");
                        //服务器返回的用户是自己时，切换到对应房间
                        if (Jupiter.get().getUserId() == user.imId) {
                            if (MtgEngineMgr.getInstance().isGroupingMeeting()) {
                                // When already in a group, a join is posted only if the target
                                // room differs, and it uses 1 in place of the message's bAutoRoom.
                                // For example, from room 5 a target of 7 posts a join to 7, while
                                // a target of 5 posts nothing.
                                if (MtgEngineMgr.getInstance().getRoomInfo().roomId != user.roomId) {
                                    //已在分组会议中且房间不同，直接加入
                                    EventBus.getDefault().post(new EventBusJoinMeetingMessage(user.roomId, user.roomName, 1));
                                }
                            } else {
                                // From the main meeting, the message's bAutoRoom value is passed
                                // through unchanged.
                                EventBus.getDefault().post(new EventBusJoinMeetingMessage(user.roomId, user.roomName, bAutoRoom));
                            }
                        }
                        users.add(user);
                    }
                } else if (msgType.equals("getOnlineUser")) {
                    //收到获取在线用户
                    updateUserInfo(context);
                } else if (msgType.equals("broadcastMessage")) {
                    // The toast shows the host-broadcast format string filled with the host label,
                    // followed by the raw msg; a missing msg adds an empty string.
                    String msg = obj.optString("msg");
                    MtgUICustomToastUtils.showLongCustomTips(context, String.format(context.getString(R.string.mtgui_toast_host_send_everyone), context.getString(R.string.mtgui_public_meeting_host_name)) + msg);
                } else if (msgType.equals("hostRefuseHelp")) {
                    //主持人拒绝帮助
                    long imId = obj.optLong("to");
                    // A help refusal is addressed by IMId, so only the client named in "to" posts
                    // the rejection; a missing "to" reads as 0.
                    if (imId == Jupiter.get().getUserId()) {
                        EventBus.getDefault().post(new EventBusHostRejectInvite());
                    }
                } else if (msgType.equals("closeAllMeeting")) {
                    //主会场关闭会议
                    EventBus.getDefault().post(new EventBusHostCloseAllMeeting());
                } else if (msgType.equals("updateGroupInfo")) {
                    //接受updateGroupInfo
                    if (obj.has("info")) {
                        // The settings arrive as a nested JSON string under "info". An empty value
                        // is skipped, and the rest is dispatched with fromHost false.
                        String introduction = obj.optString("info");
                        if (!TextUtils.isEmpty(introduction)) {
                            dispatchGroupInfo(introduction, false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Copies the settings JSON into a fresh GroupInfo and posts it along with the fromHost value
     * it was given. Each field is read with optInt or optLong, so an absent key leaves 0 and does
     * not fail. Only text that is not a JSON object reaches the catch, and then no event is
     * posted.
     */
    public void dispatchGroupInfo(String introduction, boolean fromHost) {
        TRCLOG.info("MtgGroupingMessageManage----introduction:" + introduction + "-----" + fromHost);
        try {
            JSONObject groupJson = new JSONObject(introduction);
            GroupInfo groupInfo = new GroupInfo();

            int bRoomsOpening = groupJson.optInt("bRoomsOpening");//是否开放讨论
            int bAutoRoom = groupJson.optInt("bAutoRoom");//是否自动加入讨论
            int bToMain = groupJson.optInt("bToMain");//是否允许自动返回
            int bNotifyBeforeClose = groupJson.optInt("bNotifyBeforeClose");//是否提醒即将关闭
            int meetingDuration = groupJson.optInt("meetingDuration");//会议时长
            int countDown = groupJson.optInt("countDown");//倒计时
            long openTimestamp = groupJson.optLong("openTimestamp");//分组开启时间戳
            long closeTimestamp = groupJson.optLong("closeTimestamp");//分组关闭时间戳
            int imHost = groupJson.optInt("imHost");//是否是主会场
            int roomLastNum = groupJson.optInt("roomLastNum");//分组数量
            groupInfo.bRoomsOpening = bRoomsOpening;//是否开放讨论
            groupInfo.bAutoRoom = bAutoRoom;//是否自动加入讨论
            groupInfo.bToMain = bToMain;//是否允许自动返回
            groupInfo.bNotifyBeforeClose = bNotifyBeforeClose;//是否提醒即将关闭
            groupInfo.meetingDuration = meetingDuration;//会议时长
            groupInfo.countDown = countDown;//倒计时
            groupInfo.openTimestamp = openTimestamp;//分组开启时间戳
            groupInfo.closeTimestamp = closeTimestamp;//分组关闭时间戳
            groupInfo.imHost = imHost;//是否是主会场
            groupInfo.roomLastNum = roomLastNum;//分组数量
            EventBus.getDefault().post(new EventBusGroupingMeetingInfo(groupInfo, fromHost));
        } catch (JSONException e) {
        }
    }

    /**
     * 离开分组讨论
     */
    public void leaveMeeting(Context context) {
        // Identifies the sender only by IMId and carries no room field.
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "ordinaryMessage");
            obj.put("content", "leaveMeeting");
            obj.put("IMId", Jupiter.get().getUserId());
            sendMessage(context, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 请求帮助
     */
    public void reqHelp(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "ordinaryMessage");
            obj.put("content", "reqHelp");
            obj.put("from", Jupiter.get().getUserId());
            // from is this client's Jupiter user id and to is fixed at 0, the same pair that
            // closeAllMeeting sends.
            obj.put("to", 0);
            sendMessage(context, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 主持人关闭会议
     */
    public void closeAllMeeting(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "ordinaryMessage");
            obj.put("content", "closeAllMeeting");
            obj.put("from", Jupiter.get().getUserId());
            obj.put("to", 0);
            sendMessage(context, obj.toString());
        } catch (JSONException e) {
        }
    }

    //发送信息
    private void sendMessage(Context context, String msg) {
        TRCLOG.info("MtgGroupingMessageManage----msg:" + msg);
        // Each outgoing command is a text message to Jupiter's current group id. The callback only
        // logs failures, so a failed send is neither retried nor reported to the caller.
        Jupiter.get().sendGroupMessage(Jupiter.get().getGroupId(), MsgType.TYPE_TXT, msg, null, 0, false, "", new OnSendMsgCallbackListener() {
            @Override
            public void onMessageCreated(WDMessage wdMessage) {
            }

            @Override
            public void onSendStatusUpdate(int messageId, int status) {
            }

            @Override
            public void onSendSuccess(WDMessage wdMessage) {
            }

            @Override
            public void onSendFailed(WDMessage wdMessage, int code, String message) {
                TRCLOG.info("MtgGroupingMessageManage----msg:" + "onSendFailed==code=" + code + "message=" + message + "wdMessage=" + wdMessage.toString());
            }
        });
    }
}
