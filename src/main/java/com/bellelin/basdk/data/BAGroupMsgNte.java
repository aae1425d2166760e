/*
 * Adds the group ID and the send date to the new-message push; the send date can be set here but
 * not read back through this class.
 */
package com.bellelin.basdk.data;

/**
 * The push of a new group message (804).
 */
public class BAGroupMsgNte extends BANewMsgNte {
    private String groupId;
    private String sendDate;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
}
