/*
 * Builds request 640 from a GroupParams by copying seven getters into properties whose keys differ
 * from the getter names; for example, desc goes into fguid and groupId into msgid.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupParams;

public class MediaMessageCommand extends BaseCommand {

	public MediaMessageCommand(Object params) {
		super(params);
	}

	@Override
	public void populate(Object params) {
		GroupParams message = (GroupParams) params;
		setCmdCode((short) 640);
		setProp("fguid", message.getDesc());
		setProp("msgid", message.getGroupId());
		setProp("groupid", message.getTitle());
		setProp("datapath", message.getPic());
		setProp("senddate", message.getNote());
		setProp("is_burn", message.getLevel());
		setProp("isadmin", message.getSort());
	}
}
