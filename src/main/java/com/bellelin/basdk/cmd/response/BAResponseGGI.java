package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAGroup;

/**
 * Response data parsing for getting group information
 */
public class BAResponseGGI extends ABSResponse {
    /**
     * group info
     */
    private BAGroup group;

    /**
     * Log message flag
     */
    public static final String TAG = "BAResponseGGI";

    private static final String OwID = "OwID";             // creator
    private static final String desc = "Desc";             // profile
    private static final String pic = "pic";               // background
    /**
     * Read as an int and stored as the group's verify mode.
     */
    private static final String ViAce = "ViAce";
    private static final String note = "note";             // remark
    private static final String Tag = "Tag";               // label
    private static final String OwName = "OwName";         // creator name
    private static final String OwSSID = "OwSSID";         // creator's SSID
    /**
     * Read as an int and stored as the group's flag.
     */
    private static final String Flag = "Flag";

    public BAResponseGGI(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        // group stays null when the result code is nonzero.
        if (!isCorrect()) {
            return;
        }
        /* Get the information in the response packet one by one */
        group = new BAGroup();
        // Params 0 to 6 are positional, so their order in the packet must match these indexes.
        group.setID(response.getParam(0));                   // Chat Group Number
        group.setName(response.getParam(1));                 // chat group name
        // Params 2 to 4 go through Integer.valueOf. A missing or non-numeric value throws
        // NumberFormatException out of the constructor.
        group.setOnlineCount(Integer.valueOf(response.getParam(2)));
        group.setMemberCount(Integer.valueOf(response.getParam(3)));
        group.setIndex(Integer.valueOf(response.getParam(4)));      // Local index
        group.setCreateDate(response.getParam(5));
        group.setNotifyType(response.getParamToInt(6));
        // The remaining values are looked up by property name, so their order in the packet does
        // not matter.
        group.setDesc(response.getProp(desc));            // profile
        group.setPic(response.getProp(pic));               // background
        group.setNote(response.getProp(note));            // remark
        group.setTag(response.getProp(Tag));             // label
        group.setFlag(response.getPropToInt(Flag));
        group.setOwnerID(response.getProp(OwID));            // creator
        group.setSsid(response.getProp(OwSSID));           // creator's SSID
        group.setOwnerName(response.getProp(OwName));          // creator name
        group.setVerifyMode(response.getPropToInt(ViAce));
    }

    /**
     * Get group information
     *
     * @return group info
     */
    public BAGroup getGroup() {
        return group;
    }
}
