/*
 * Holds the notice sync inputs of a request: the last group and private notice times and a notice
 * flag go in through setters, while sync type, version and id have getters only in this class.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GroupNoticeRequest {
    /**
     * Times are strings as given, with no parsing or format check.
     */
    private String lastGroupNoticeTime;
    private String noticeFlag;
    private String lastPrivateNoticeTime;
    private String syncType;
    private String syncVersion;
    private String syncId;

    public void setLastGroupNoticeTime(String lastGroupNoticeTime) {
        this.lastGroupNoticeTime = lastGroupNoticeTime;
    }

    public void setNoticeFlag(String noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    public void setLastPrivateNoticeTime(String lastPrivateNoticeTime) {
        this.lastPrivateNoticeTime = lastPrivateNoticeTime;
    }

    public String getSyncType() {
        return syncType;
    }

    public String getSyncVersion() {
        return syncVersion;
    }

    public String getSyncId() {
        return syncId;
    }
}
