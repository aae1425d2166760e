/*
 * Holds one revoke: sender, receiver, message id, an optional group id, the user who revoked it,
 * plus file ids and a data path. isGroup tells a group revoke from a 1:1 one by whether a group id
 * is set. For Parcelable, the thirteen strings are packed into one array followed by two ints, and
 * the constructor unpacks them by fixed position.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A message revoke, sent by the user or pushed by the server.
 */
public class BARevokeMsg implements Parcelable {
    private String senderId;
    private String receiverId;
    private String funType;
    private String fGuid;
    private String msgId;
    private String groupId;
    private String platform;
    private int isAdmin;
    private String revokeUser;
    private String fromName;
    private String date;
    private String msgType;
    private boolean burn;
    private String fileIds;
    private String dataPath;

    public String getDate() {
        return date;
    }

    public String getFromName() {
        return fromName;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getRevokeUser() {
        return revokeUser;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setBurn(boolean burn) {
        this.burn = burn;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFGuid(String fGuid) {
        this.fGuid = fGuid;
    }

    public void setFileIds(String fileIds) {
        this.fileIds = fileIds;
    }

    public void setFunType(String funType) {
        this.funType = funType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setRevokeUser(String revokeUser) {
        this.revokeUser = revokeUser;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public BARevokeMsg() {
    }

    public boolean isGroup() {
        // null and "" both count as no group, so a revoke whose groupId is "" is treated as 1:1.
        return !TextUtils.isEmpty(groupId);
    }

    protected BARevokeMsg(Parcel in) {
        // Expects the array that writeToParcel wrote: thirteen entries, any of which may be null,
        // read back by index.
        String[] s = in.createStringArray();
        // Indexes 0 to 12 must match the order of the array built in writeToParcel; a mismatch
        // puts values into the wrong fields.
        senderId = s[0]; receiverId = s[1]; funType = s[2]; fGuid = s[3]; msgId = s[4]; groupId = s[5];
        platform = s[6]; revokeUser = s[7]; fromName = s[8]; date = s[9]; msgType = s[10]; fileIds = s[11];
        dataPath = s[12];
        // The two ints follow the array, isAdmin first and then burn, in the same order they are
        // written.
        isAdmin = in.readInt();
        // burn travels as an int, so any nonzero value reads back as true.
        burn = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array literal fixes each field's index. A new string field must be added at the same
        // index here and in the Parcel constructor.
        dest.writeStringArray(new String[]{senderId, receiverId, funType, fGuid, msgId, groupId, platform,
                revokeUser, fromName, date, msgType, fileIds, dataPath});
        dest.writeInt(isAdmin);
        dest.writeInt(burn ? 1 : 0);
    }

    public static final Creator<BARevokeMsg> CREATOR = new Creator<BARevokeMsg>() {
        @Override
        public BARevokeMsg createFromParcel(Parcel source) {
            return new BARevokeMsg(source);
        }

        @Override
        public BARevokeMsg[] newArray(int size) {
            return new BARevokeMsg[size];
        }
    };
}
