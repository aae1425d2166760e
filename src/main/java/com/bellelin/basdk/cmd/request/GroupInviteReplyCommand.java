/*
 * Builds request 508 from a GroupInviteReplyData: user ID, session ID and token are positional
 * params, and the group, invited group, reply status and reason are properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupInviteReplyData;

public class GroupInviteReplyCommand extends BaseCommand {

	/**
	 * Accepts any Object, but populate casts it, so any argument other than a GroupInviteReplyData
	 * throws ClassCastException there.
	 */
	public GroupInviteReplyCommand(Object params) {
		super(params);
	}

	@Override
	public void populate(Object params) {
		GroupInviteReplyData data = (GroupInviteReplyData)params;
		setCmdCode((short) 508);
		setParam(data.getUserId());
		setParam(data.getSessionId());
		setParam(data.getToken());
		setProp("GroupID", data.getGroupId());
		setProp("InvitedGroupID", data.getInvitedGroupId());
		setProp("ReplyStatus", data.getReplyStatus());
		setProp("Reason", data.getReason());
	}

}
