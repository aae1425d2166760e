/*
 * Turns a JSON system notification into a message object whose type comes from a numeric code
 * table. Builder.build parses the "msgType", "data" and "msgId" fields, maps the code through
 * SystemMsgType.getSystemType, and fills the message through its setters. Sender id, receiver id
 * and time are not read from the JSON and stay at their defaults unless callers set them
 * afterwards. Parsing problems never throw out of build: an unknown code, a missing field or
 * unparsable text all still yield a message, typed undefined where the code cannot be matched.
 */
package com.talriro.jupiter.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 系统消息
 *
 **/

public class WDSystemMessage {

    private String content;
    /**
     * Set only through setRid, never by Builder, so it stays 0 unless a caller sets it; sid and
     * time follow the same rule.
     */
    private long rid;
    private String sid;
    private SystemMsgType type;
    private long time;
    private int msgId;


    /**
     * Each constant carries the integer code used in the JSON "msgType" field; the codes are not
     * contiguous, jumping from 31 to 99, 200 and 8100.
     */
    public static enum SystemMsgType {
            FriendApplyAddNotice(1),

            FriendApplyUpdateNotice(2),

            FriendApplyDeleteNotice(3),

            FriendAddNotice(4),

            FriendUpdateNotice(5),

            FriendDeleteNotice(6),

            GroupAddNotice(7),

            GroupUpdateNotice(8),

            GroupDelNotice(9),

            GroupUserAddNotice(10),

            GroupUserUpdateNotice(11),

            GroupUserDeleteNotice(12),

            PushInfoAddNotice(13),

            GroupApplyMsgNotice(14),

            GroupUserInfoChangeNotice(15),

            ServerNotice(16),

            UserKickedOff(17),

            ServerDisconnection(18),

            UnAuthorized(19),

            UserTokenInvalid(20),
            //token过期
            UserTokenExpired(21),
            // Long Link auth fail.
            LongLinkAuthFail(22),
            //p2p
            DevicePushP2P(23),
            //广播
            DevicePushBroadcast(24),
            //好友消息撤回
            FriendChatWithDraw(25),
            //群组消息撤回
            GroupChatWithDraw(26),
            //在线状态通知
            OnlineNotice(27),
            //用户加入了群
            GroupUserJoinNotice(28),
            //用户退出了群
            GroupUserQuitNotice(29),
            // 系统资源调配移除消息 资源调配回收了该组
            GroupUserRemoveNotice(30),
            // 表示资源调配完成, 用户内存网络消息同步完成
            GroupUserSyncComplete(31),
            //自定义标记，收到消息会弹到第三方，第三方做扩展
            CustomDefine(99),
            //离线消息收到 预留
            OfflineMsgReceived(200),

            /**
             * 智能助手问诊消息 8100
             */
            AideChatMsg(8100),
            /**
             * 未定义类型的消息
             */
            undefined(-1);

        SystemMsgType(int index) {
            this.index = index;
        }

        private int index;

            public int getValue() {
                return index;
            }

            /**
             * Linear scan over every constant, returning the first whose code matches; for example
             * 17 gives UserKickedOff, while 0, 32 or any other unlisted code falls through to
             * undefined.
             */
            public static SystemMsgType getSystemType(int index) {
                for (SystemMsgType systemMsgType : values()) {
                    if (systemMsgType.index == index) {
                        return systemMsgType;
                    }
                }

                return undefined;
            }
        }

        public SystemMsgType getSystemMsgType() {
            return type;
        }

        public String getSid() {
            return sid;
        }

        public long getRid() {
            return rid;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgId() {
            return msgId;
        }

        public static class Builder {
        private String json;

        public Builder(String json) {
            this.json = json;
        }

        public WDSystemMessage build() {
            WDSystemMessage msg = new WDSystemMessage();
            // Set before parsing so that a JSONException thrown by the constructor leaves the type
            // as undefined rather than null.
            msg.setSystemMsgType(SystemMsgType.undefined);

            JSONObject object = null;
            try {
                object = new JSONObject(json);
                // optInt yields 0 when "msgType" is absent or not numeric, and no constant has
                // code 0, so such input ends up undefined.
                msg.setSystemMsgType(SystemMsgType.getSystemType(object.optInt("msgType")));
                msg.setContent(object.optString("data"));

                msg.setMsgId(object.optInt("msgId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return msg;
        }
    }

    public void setSystemMsgType(SystemMsgType type) {
        this.type = type;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
