/*
 * Builds request 457 from an OwnerInfo by copying name, id, phone, email and remark into the
 * createID, groupID, roomID, roomName and invitedIDs properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.OwnerInfo;

public class ChatRoomCreateCommand extends BaseCommand {

	public ChatRoomCreateCommand(OwnerInfo param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		OwnerInfo message = (OwnerInfo) params;
		setCmdCode((short) 457);
		setProp("createID", message.getName());
		setProp("groupID", message.getId());
		setProp("roomID", message.getPhone());
		setProp("roomName", message.getEmail());
		setProp("invitedIDs", message.getRemark());
	}

}
