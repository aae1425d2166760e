/*
 * Builds a BAAVCmd with the same layout as the request notification in params 0 to 6, and adds
 * param 7 as an integer status and the Reason property as the remark.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAAVCmd;

public class BAResponseNTE_AV_SRET extends BAResponseBaseNte {

	public BAResponseNTE_AV_SRET(BAResponse response) {
		super(response);
	}

	private static final String subject = "Subject";
	private static final String contentType = "Content-Type";
	private static final String Reason = "Reason";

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
		// Integer.valueOf throws NumberFormatException when param 7 is null or not a whole number,
		// so this notification needs a numeric status at position 7.
		cmd.setStatus(Integer.valueOf(response.getParam(7)));
		cmd.setSignature(response.getProp(subject));
		cmd.setRemark(response.getProp(Reason));
		cmd.setToken(response.getProp(contentType));
		cmd.setSessionKey(response.getContent());
	}

	public BAAVCmd getCmd() {
		return cmd;
	}
}
