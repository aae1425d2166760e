/*
 * Builds one BAAVCmd from a notification. Params 0 to 5 give room, user, nick name, avatar, IP
 * address and peer ID, and param 6 is read as a long start time. The Subject and Content-Type
 * properties feed signature and token, and the body content becomes the session key.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAAVCmd;

public class BAResponseNTE_AV_SREQ extends BAResponseBaseNte {

	public BAResponseNTE_AV_SREQ(BAResponse response) {
		super(response);
	}

	private static final String subject = "Subject";
	private static final String contentType = "Content-Type";

	private BAAVCmd cmd;

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);

		cmd = new BAAVCmd();
		cmd.setRoomId(response.getParam(0));
		cmd.setUserId(response.getParam(1));
		cmd.setNickName(response.getParam(2));
		cmd.setAvatar(response.getParam(3));
		cmd.setIpAddress(response.getParam(4));
		cmd.setPeerId(response.getParam(5));
		cmd.setStartTime(response.getParamToLong(6));
		cmd.setSignature(response.getProp(subject));
		cmd.setToken(response.getProp(contentType));
		cmd.setSessionKey(response.getContent());
	}

	public BAAVCmd getCmd() {
		return cmd;
	}

}
