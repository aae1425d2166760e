/*
 * Builds request 458 from a ShortInfo by copying subject, content, date and sender into the
 * joinUserID, groupID, roomID and roomName properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ShortInfo;

public class ChatRoomJoinCommand extends BaseCommand {

	public ChatRoomJoinCommand(ShortInfo param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		ShortInfo message = (ShortInfo) params;
		setCmdCode((short) 458);
		setProp("joinUserID", message.getSubject());
		setProp("groupID", message.getContent());
		setProp("roomID", message.getDate());
		setProp("roomName", message.getSender());
	}

}
