/*
 * A message extended with the ID of the group it belongs to, which is set and read as plain text.
 */
package com.bellelin.basdk.data;

/**
 * A group message.
 */
public class BAGroupMsg extends BAMessage {
    private String groupID;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
