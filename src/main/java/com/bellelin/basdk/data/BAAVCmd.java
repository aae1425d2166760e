/*
 * Holds one SDK command record, with call and session fields such as room, user, token, SDP URL
 * and media URL beside message fields such as sender, receiver, subject and body, and moves it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must stay in step.
 * The sixteen fields of the first group go one call each, then fifteen of the message strings
 * travel as one array, then date, then four ints as one array. CREATOR rebuilds an instance
 * through the protected constructor.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BAAVCmd implements Parcelable {
    /**
     * Declaration order is not parcel order: writeToParcel sends nickName, avatar and ipAddress
     * right after userId and puts token and sessionKey after signature, so follow the write
     * sequence, not this list, when adding a field.
     */
    private String roomId;
    private String userId;
    private String token;
    private String sessionKey;
    private String nickName;
    private String avatar;
    private String ipAddress;
    /**
     * Written with writeLong, so it keeps its full 64-bit range through a parcel.
     */
    private long startTime;
    private String sdpUrl;
    private String signature;

    /**
     * type and extra are written at the end of the scalar group, after remark, not where they are
     * declared.
     */
    private int type;
    private String extra;

    private String mediaUrl;
    private String peerId;
    private int status;
    private String remark;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getSdpUrl() {
        return sdpUrl;
    }

    public void setSdpUrl(String sdpUrl) {
        this.sdpUrl = sdpUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Leaves every string null and every number 0; callers fill the record through the setters.
     */
    public BAAVCmd() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object that Parcel must
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString gives null back, so unset fields
        // come through a round trip as null.
        dest.writeString(this.roomId);
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.ipAddress);
        dest.writeLong(this.startTime);
        dest.writeString(this.sdpUrl);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.signature);
        dest.writeString(this.token);
        dest.writeString(this.sessionKey);
        dest.writeString(this.peerId);
        dest.writeInt(this.status);
        dest.writeString(this.remark);
        dest.writeString(this.extra);
        dest.writeInt(this.type);
        // The array is positional: element i here becomes s[i] in the Parcel constructor, for
        // example cmdName is element 1 and body element 8, so inserting or moving a name shifts
        // every later field on the reading side.
        dest.writeStringArray(new String[]{ID, cmdName, senderID, senderName, senderSsid, receiver, toSsid, subject,
                body, contentType, appCode, channel, validDate, replyToIds, extraCode});
        // date is the only long among the message fields, so it travels outside the string array.
        dest.writeLong(this.date);
        // operation, answerState, direction and receiveListType travel in that order and come back
        // as n[0] to n[3].
        dest.writeIntArray(new int[]{operation, answerState, direction, receiveListType});
    }

    /**
     * Reads exactly what writeToParcel wrote, in the same sequence; a parcel carries no field
     * names, so one missing or extra read here misaligns every value after it.
     */
    protected BAAVCmd(Parcel in) {
        this.roomId = in.readString();
        this.userId = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.ipAddress = in.readString();
        this.startTime = in.readLong();
        this.sdpUrl = in.readString();
        this.mediaUrl = in.readString();
        this.signature = in.readString();
        this.token = in.readString();
        this.sessionKey = in.readString();
        this.peerId = in.readString();
        this.status = in.readInt();
        this.remark = in.readString();
        this.extra = in.readString();
        this.type = in.readInt();
        // createStringArray rebuilds the array with the length that was written, fifteen here, so
        // indices 0 to 14 all exist for a record written by this class.
        String[] s = in.createStringArray();
        ID = s[0]; cmdName = s[1]; senderID = s[2]; senderName = s[3]; senderSsid = s[4]; receiver = s[5];
        toSsid = s[6]; subject = s[7]; body = s[8]; contentType = s[9]; appCode = s[10]; channel = s[11];
        validDate = s[12]; replyToIds = s[13]; extraCode = s[14];
        this.date = in.readLong();
        int[] n = in.createIntArray();
        operation = n[0]; answerState = n[1]; direction = n[2]; receiveListType = n[3];
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must stay public,
     * static and named exactly so.
     */
    public static final Creator<BAAVCmd> CREATOR = new Creator<BAAVCmd>() {
        @Override
        public BAAVCmd createFromParcel(Parcel source) {
            return new BAAVCmd(source);
        }

        @Override
        public BAAVCmd[] newArray(int size) {
            // Only allocates; the slots stay null until they are filled with createFromParcel
            // results.
            return new BAAVCmd[size];
        }
    };

    // Members the SDK's callers use beside the ones above.
    private String ID;
    private String cmdName;
    private String senderID;
    private String senderName;
    private String senderSsid;
    private String receiver;
    private String toSsid;
    private String subject;
    private String body;
    private String contentType;
    private long date;
    private String appCode;
    private String channel;
    private int operation;
    private String validDate;
    private int answerState;
    private int direction;
    private String replyToIds;
    private String extraCode;
    private int receiveListType;

    public String getAppCode() {
        return appCode;
    }

    public String getBody() {
        return body;
    }

    public String getID() {
        return ID;
    }

    public String getChannel() {
        return channel;
    }

    public String getCmdName() {
        return cmdName;
    }

    public String getContentType() {
        return contentType;
    }

    public long getDate() {
        return date;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public int getOperation() {
        return operation;
    }

    public int getReceiveListType() {
        return receiveListType;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderSsid() {
        return senderSsid;
    }

    public String getSubject() {
        return subject;
    }

    public String getValidDate() {
        return validDate;
    }

    public int getAnswerState() {
        return answerState;
    }

    public void setAnswerState(int answerState) {
        this.answerState = answerState;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderSsid(String senderSsid) {
        this.senderSsid = senderSsid;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReplyToIds(String replyToIds) {
        this.replyToIds = replyToIds;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToSsid(String toSsid) {
        this.toSsid = toSsid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
