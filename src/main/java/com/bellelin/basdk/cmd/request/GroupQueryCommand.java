/*
 * Builds request 501 from a GroupIdData, with the account as a positional param and the group ID
 * as the GroupID property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupIdData;

public class GroupQueryCommand extends BaseCommand {

	public GroupQueryCommand(GroupIdData params) {
		super(params);
	}

	@Override
	public void populate(Object params) {
		GroupIdData data = (GroupIdData)params;
		setCmdCode((short) 501);
		setParam(data.getAccount());
		setProp("GroupID", data.getGroupId());
	}

}
