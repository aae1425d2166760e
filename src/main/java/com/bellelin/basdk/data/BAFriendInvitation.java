/*
 * Holds one invitation, with the inviter's id, name and avatar, a message, time, status, remark,
 * type, group id and name, a version, and a further group of inviteId, sassID, toUserId, direction
 * and state. It passes between components as a Parcelable. writeToParcel and the Parcel
 * constructor share one order: eleven scalar fields one call each, then inviteId, sassID and
 * toUserId as one string array, then direction and state. CREATOR rebuilds instances through the
 * protected constructor.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邀请好友
 */

public class BAFriendInvitation implements Parcelable {
    private String inviterId;// 邀请人ID
    private String inviterName;// 邀请人姓名
    private String inviterAvatar;// 邀请人头像
    private String message;// 验证信息
    /**
     * Kept as a string, so it is stored and parcelled as text with no parsing in this class.
     */
    private String invitationTime;// 邀请时间
    /**
     * status and state are separate ints, and both are parcelled: status among the first fields
     * and state as the very last value.
     */
    private int status;// 状态
    private String remark;// 备注
    private String groupId;//群ID
    private String groupName;//群名
    private int version;//邀请信息版本

    /**
     * Written after remark and before groupId, not in declaration order.
     */
    private int invitationType;// 邀请类型

    /**
     * Leaves every field null or 0 for the setters to fill.
     */
    public BAFriendInvitation() {
    }

    public String getInviterId() {
        return inviterId;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public String getInviterName() {
        return inviterName;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public String getInviterAvatar() {
        return inviterAvatar;
    }

    public void setInviterAvatar(String inviterAvatar) {
        this.inviterAvatar = inviterAvatar;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInvitationTime() {
        return invitationTime;
    }

    public void setInvitationTime(String invitationTime) {
        this.invitationTime = invitationTime;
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

    public int getInvitationType() {
        return invitationType;
    }

    public void setInvitationType(int invitationType) {
        this.invitationType = invitationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inviterId);
        dest.writeString(this.inviterName);
        dest.writeString(this.inviterAvatar);
        dest.writeString(this.message);
        dest.writeString(this.invitationTime);
        dest.writeInt(this.status);
        dest.writeString(this.remark);
        // groupId, groupName and version follow invitationType, here and in the constructor alike.
        dest.writeInt(this.invitationType);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeInt(this.version);
        // The array is positional: inviteId is element 0, sassID 1 and toUserId 2, and they are
        // read back as s[0] to s[2]; changing the order here means changing those indices too.
        dest.writeStringArray(new String[]{inviteId, sassID, toUserId});
        dest.writeInt(this.direction);
        dest.writeInt(this.state);
    }

    protected BAFriendInvitation(Parcel in) {
        this.inviterId = in.readString();
        this.inviterName = in.readString();
        this.inviterAvatar = in.readString();
        this.message = in.readString();
        this.invitationTime = in.readString();
        this.status = in.readInt();
        this.remark = in.readString();
        this.invitationType = in.readInt();
        this.groupId=in.readString();
        this.groupName=in.readString();
        this.version=in.readInt();
        String[] s = in.createStringArray();
        inviteId = s[0]; sassID = s[1]; toUserId = s[2];
        // direction and then state are read last, matching the two writeInt calls at the end of
        // writeToParcel.
        this.direction = in.readInt();
        this.state = in.readInt();
    }

    /**
     * Android locates this by the name CREATOR when unparcelling, so it must stay public and
     * static.
     */
    public static final Creator<BAFriendInvitation> CREATOR = new Creator<BAFriendInvitation>() {
        @Override
        public BAFriendInvitation createFromParcel(Parcel source) {
            return new BAFriendInvitation(source);
        }

        @Override
        public BAFriendInvitation[] newArray(int size) {
            return new BAFriendInvitation[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    // Members the SDK's callers use beside the ones above.
    private String inviteId;
    private String sassID;
    private int direction;
    private int state;
    private String toUserId;

    public int getDirection() {
        return direction;
    }

    public String getInviteId() {
        return inviteId;
    }

    public String getSassID() {
        return sassID;
    }

    public int getState() {
        return state;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public void setSassID(String sassID) {
        this.sassID = sassID;
    }

    public void setState(int state) {
        this.state = state;
    }
}
