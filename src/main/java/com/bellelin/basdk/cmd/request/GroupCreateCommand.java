/*
 * Builds request 401 from a GroupCreatorInfo: creator ID then description go in as positional
 * params, five fields become properties, and the member list is passed with this command to
 * ResponseParser.setUserProps.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupCreatorInfo;
import com.bellelin.basdk.util.ResponseParser;

public class GroupCreateCommand extends BaseCommand {

    public GroupCreateCommand(GroupCreatorInfo params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupCreatorInfo message = (GroupCreatorInfo) params;
        setCmdCode((short) 401);
        setParam(message.getCreatorId());
        setParam(message.getDescription());
        // Property keys do not follow the getter names here: groupName goes under Desc, groupPic
        // under vistace, groupTag under pic, and so on.
        setProp("Desc", message.getGroupName());
        setProp("vistace", message.getGroupPic());
        setProp("tag", message.getGroupNotice());
        setProp("userCount", message.getGroupCount());
        setProp("pic", message.getGroupTag());
        ResponseParser.setUserProps(this, message.getMembers());
    }

}
