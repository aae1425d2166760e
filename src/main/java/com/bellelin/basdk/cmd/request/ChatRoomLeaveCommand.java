/*
 * Builds request 461 from an ExtendedInfo by copying title, url, type, desc and count into the
 * leaveUserID, groupID, roomID, roomName and roomClose properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ExtendedInfo;

public class ChatRoomLeaveCommand extends BaseCommand {

	public ChatRoomLeaveCommand(ExtendedInfo param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		ExtendedInfo message = (ExtendedInfo) params;
		setCmdCode((short) 461);
		setProp("leaveUserID", message.getTitle());
		setProp("groupID", message.getUrl());
		setProp("roomID", message.getType());
		setProp("roomName", message.getDesc());
		setProp("roomClose", message.getCount());
	}

}
