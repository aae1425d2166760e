/*
 * Builds request 460 from a KeyValue pair: the label goes into the UserID property and the value
 * into groupID.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.KeyValue;

public class ChatRoomUserCommand extends BaseCommand {

	public ChatRoomUserCommand(KeyValue param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		KeyValue message = (KeyValue) params;
		setCmdCode((short) 460);
		setProp("UserID", message.getLabel());
		setProp("groupID", message.getValue());
	}

}
