/*
 * Holds one group notice as plain strings, filled through its setters; only the group id and the
 * content have getters. As a Serializable class, Java serialization writes out all seven fields.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A group notice (announcement).
 */
public class GroupNotice implements Serializable {
    private String groupID;
    private String creatorID;
    /**
     * Dates are kept as the text given. Nothing here parses them or checks that the end comes
     * after the start.
     */
    private String startDate;
    private String endDate;
    private String flag;
    private String noticeID;
    private String content;

    public String getContent() {
        return content;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatorID(String creatorID) {
        this.creatorID = creatorID;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
