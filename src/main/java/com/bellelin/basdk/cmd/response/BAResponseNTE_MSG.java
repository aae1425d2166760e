/*
 * Turns a message notice response into a message notice object that callers get through getMsgNte.
 * transResponse first runs the base notice handling. It then copies five positional params in
 * order (sender id, receiver, message id, sender name, ssid). Next it copies the named properties
 * listed as constants. Last, it sets a read flag. Until transResponse has run, getMsgNte returns
 * null.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BANormalMsgNte;

public class BAResponseNTE_MSG extends BAResponseBaseNte {
	public static final String TAG = BAResponseNTE_MSG.class.getSimpleName();
	
	private BANormalMsgNte msgNte;
	
	private static final String subject = "Subject";
	private static final String msgFlag = "MsgFlag";
	private static final String msgType = "MsgType";
	private static final String sourceMsgID = "SourceMsgID";
	private static final String msgExtType = "MsgExtType";
	private static final String folderName = "FolderName";
	private static final String dataPath = "DataPath";
	private static final String ack = "Ack";
	private static final String ackParam = "AckParam";
	
	/**
	 * The key is lower case, unlike the other property keys, and the lookup uses it exactly as
	 * written.
	 */
	private static final String isRead = "isreaded";

	public BAResponseNTE_MSG(BAResponse response) {
		super(response);
	}

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);
		
		msgNte = new BANormalMsgNte();
		
		msgNte.setSenderId(response.getParam(0));
		msgNte.setReceiver(response.getParam(1));
		msgNte.setMsgId(response.getParam(2));
		msgNte.setSenderName(response.getParam(3));
		msgNte.setSsid(response.getParam(4));
		
		msgNte.setSubject(response.getProp(subject));
		msgNte.setMsgFlag(response.getProp(msgFlag));
		msgNte.setMsgType(response.getProp(msgType));
		msgNte.setSourceMsgID(response.getProp(sourceMsgID));
		msgNte.setMsgExtType(response.getProp(msgExtType));
		msgNte.setFolderName(response.getProp(folderName));
		msgNte.setDataPath(response.getProp(dataPath));
		msgNte.setAck(response.getProp(ack));
		msgNte.setAckParam(response.getProp(ackParam));
		
		// Only the exact string "1" counts as read. A missing property, "true" or "0" all give
		// false, and calling equals on the literal avoids a null dereference.
		msgNte.setRead("1".equals(response.getProp(isRead)));
	}

	public BANormalMsgNte getMsgNte() {
		return msgNte;
	}

}
