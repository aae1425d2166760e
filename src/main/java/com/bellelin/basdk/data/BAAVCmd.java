package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value holder. Every field is carried through writeToParcel and the Parcel
 * constructor.
 */
public class BAAVCmd implements Parcelable {
    private String roomId;
    private String userId;
    private String token;
    private String sessionKey;
    private String nickName;
    private String avatar;
    private String ipAddress;
    private long startTime;
    private String sdpUrl;
    private String signature;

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
     * Public no-argument constructor for building in code. The Parcel constructor is only for
     * CREATOR.
     */
    public BAAVCmd() {
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here differs from the declaration order. The Parcel constructor must read
     * exactly this sequence, because a Parcel holds no field names. A new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
    }

    /**
     * Mirrors writeToParcel step for step. Any mismatch shifts every later value into the wrong
     * field.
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
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild instances.
     */
    public static final Creator<BAAVCmd> CREATOR = new Creator<BAAVCmd>() {
        @Override
        public BAAVCmd createFromParcel(Parcel source) {
            return new BAAVCmd(source);
        }

        @Override
        public BAAVCmd[] newArray(int size) {
            return new BAAVCmd[size];
        }
    };
}
