/*
 * Builds request 510 from a GroupMemberData, with user ID then session ID as positional params and
 * the group ID as the GroupID property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupMemberData;

public class GroupMemberCommand extends BaseCommand {

    public GroupMemberCommand(Object params) {
        super(params);
    }
    
	@Override
	public void populate(Object params) {
		GroupMemberData message = (GroupMemberData)params;
		setCmdCode((short) 510);
		setParam(message.getUserId());
		setParam(message.getSessionId());
		setProp("GroupID", message.getGroupId());
	}

}
