/*
 * Builds request 503 from a GroupInfoData, sending only its group ID as a positional param.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupInfoData;

public class GroupInfoCommand extends BaseCommand {

	public GroupInfoCommand(GroupInfoData param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		GroupInfoData message = (GroupInfoData) params;
		setCmdCode((short) 503);
		setParam(message.getGroupId());
	}

}
