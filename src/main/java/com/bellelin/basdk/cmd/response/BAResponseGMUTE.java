/*
 * Reads a group mute response. On success it copies the muted IDs and the mute type from named
 * properties and takes the group ID from parameter 1; on failure all three stay null. Setters let
 * callers replace these values afterwards.
 */
package com.bellelin.basdk.cmd.response;

import java.io.Serializable;

public class BAResponseGMUTE extends ABSResponse implements Serializable {
    /**
     * Holds the muteids property exactly as received; no splitting is done here.
     */
    private String muteIds;

    private String muteType;

    private String groupID;

    public String getMuteIds() {
        return muteIds;
    }

    public void setMuteIds(String muteIds) {
        this.muteIds = muteIds;
    }

    public String getMuteType() {
        return muteType;
    }

    public void setMuteType(String muteType) {
        this.muteType = muteType;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public BAResponseGMUTE(BAResponse cmdLocation) {
        super(cmdLocation);
    }

    @Override
    protected void transResponse(BAResponse cmdLocation) {
        if (!isCorrect()) return;
        this.muteIds = cmdLocation.getProp("muteids");
        this.muteType = cmdLocation.getProp("mutetype");
        this.groupID = cmdLocation.getParam(1);
    }
}
