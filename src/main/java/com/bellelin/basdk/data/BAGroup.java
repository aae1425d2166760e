/*
 * Describes a group on top of the entity fields it inherits from BAEntity: ID, name, picture, ssid
 * and index. Setters store values exactly as given, with no checks on counts or codes. The note
 * answers to two names: getNote and setNote use the same field as getNotice and setNotice.
 */
package com.bellelin.basdk.data;

/**
 * A group (fixed group or discussion).
 */
public class BAGroup extends BAEntity {
    private int type;
    private String ownerID;
    private String ownerName;
    private int userCount;
    private int flag;
    private int visitAccess;
    private String createDate;
    /**
     * This single field backs both note and notice. For example, after setNotice("hi"), getNote()
     * returns "hi", and a later setNote replaces the notice too.
     */
    private String note;
    private String desc;
    private String tag;
    /**
     * Kept apart from userCount, and neither setter updates the other, so each holds only the
     * value last set for it.
     */
    private int memberCount;
    /**
     * maxUserCount, notifyType, onlineCount and verifyMode can be set through this class but have
     * no getters here.
     */
    private int maxUserCount;
    private int notifyType;
    private int onlineCount;
    private int verifyMode;

    public String getCreateDate() {
        return createDate;
    }

    public String getDesc() {
        return desc;
    }

    public int getFlag() {
        return flag;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getNote() {
        return note;
    }

    /** The group's notice: its note (NOTE column), as the notice fetch (414) stores it. */
    public String getNotice() {
        return note;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getVisitAccess() {
        return visitAccess;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMaxUserCount(int maxUserCount) {
        this.maxUserCount = maxUserCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNotice(String notice) {
        this.note = notice;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setVerifyMode(int verifyMode) {
        this.verifyMode = verifyMode;
    }

    public void setVisitAccess(int visitAccess) {
        this.visitAccess = visitAccess;
    }
}
