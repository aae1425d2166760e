/*
 * Turns a notification about a message action into a BARevokeMsg. Sender, receiver and action type
 * come from params 0 to 2, and the message identifiers, group, platform, admin flag and revoking
 * user come from named properties.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BARevokeMsg;

public class BAResponseNTE_FUN extends BAResponseBaseNte {

	public BAResponseNTE_FUN(BAResponse response) {
		super(response);
	}

	public static final String TAG = "BAResponseNTE_FUN";

	private BARevokeMsg revokeMsg;
	private static String fGuId = "FGUID";
	private static String msgId = "MsgID";
	private static String groupId = "GroupID";
	private static String platform = "Platform";
	private static String isAdmin = "isAdmin";
	private static String revokeUser = "RevokeUser";

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);

		revokeMsg = new BARevokeMsg();
		revokeMsg.setSenderId(response.getParam(0));
		revokeMsg.setReceiverId(response.getParam(1));
		revokeMsg.setFunType(response.getParam(2));
		revokeMsg.setFGuid(response.getProp(fGuId));
		revokeMsg.setMsgId(response.getProp(msgId));
		revokeMsg.setGroupId(response.getProp(groupId));
		revokeMsg.setPlatform(response.getProp(platform));
		// isAdmin is the only property read through getPropToInt; the others are kept as strings.
		revokeMsg.setIsAdmin(response.getPropToInt(isAdmin));
		revokeMsg.setRevokeUser(response.getProp(revokeUser));
	}

	public BARevokeMsg getRevokeMsg() {
		return revokeMsg;
	}
}
