/*
 * Builds request 462 from a MemberInfo by copying nickname, avatar, sign, email, tel and remark
 * into the createID, groupID, roomID, roomName, chatUserIDs and invitedIDs properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.MemberInfo;

public class ChatRoomUpdateCommand extends BaseCommand {

	public ChatRoomUpdateCommand(MemberInfo param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		MemberInfo message = (MemberInfo) params;
		setCmdCode((short) 462);
		setProp("createID", message.getNickname());
		setProp("groupID", message.getAvatar());
		setProp("roomID", message.getSign());
		setProp("roomName", message.getEmail());
		setProp("chatUserIDs", message.getTel());
		setProp("invitedIDs", message.getRemark());
	}

}
