/*
 * Maps a group message notification onto a BAGroupMsgNte. Params 0 to 6 are group, sender ID,
 * sender name, message ID, send date, type and flag, and the Subject, DataPath, Ack and AckParam
 * properties are copied as strings.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAGroupMsgNte;

public class BAResponseNTE_GMSG extends BAResponseBaseNte {

	public static final String TAG = "BAResponseNTE_GMSG";
	private static final String subject = "Subject";
	private static final String dataPath = "DataPath";
	private static final String ack = "Ack";
	private static final String ackParam = "AckParam";

	private BAGroupMsgNte msgNte;

	public BAResponseNTE_GMSG(BAResponse response) {
		super(response);
	}

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);
		msgNte = new BAGroupMsgNte();
		msgNte.setGroupId(response.getParam(0));
		msgNte.setSenderId(response.getParam(1));
		msgNte.setSenderName(response.getParam(2));
		msgNte.setMsgId(response.getParam(3));
		msgNte.setSendDate(response.getParam(4));
		msgNte.setMsgType(response.getParam(5));
		msgNte.setMsgFlag(response.getParam(6));

		msgNte.setSubject(response.getProp(subject));
		msgNte.setDataPath(response.getProp(dataPath));
		msgNte.setAck(response.getProp(ack));
		msgNte.setAckParam(response.getProp(ackParam));
		// The read flag is true only when the isreaded property is exactly "1". Calling equals on
		// the literal means a missing property does not fail and counts as unread.
		msgNte.setRead("1".equals(response.getProp(isRead)));
	}

	private static final String isRead = "isreaded";

	public BAGroupMsgNte getMsgNte() {
		return msgNte;
	}

}
