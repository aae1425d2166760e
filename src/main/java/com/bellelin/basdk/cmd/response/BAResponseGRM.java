/*
 * Converts a received group message response into one BAGroupMsg. Group and message IDs come from
 * parameters 0 and 1, header fields come from named properties, and the body comes from the
 * content. On failure msg stays null.
 */
package com.bellelin.basdk.cmd.response;

import android.text.TextUtils;

import com.bellelin.basdk.data.BAGroupMsg;

public class BAResponseGRM extends ABSResponse {

	public static final String TAG ="BAResponseGRM";
	private final String extData="ExtData";
	private final String contentType="content-type";	
	private final String senderID="senderid";
	private final String sendDate="senddate";
	private final String sendName="sendername";
	private final String subject="subject";
	private final String senderssid="senderssid";
	private final String msgFlag="msgflag";
	private final String msgType="msgtype";
	
	private BAGroupMsg msg;
	
	public BAResponseGRM(BAResponse cmdLocation) {
		super(cmdLocation);
	}
	
	@Override
	protected void transResponse(BAResponse cmdLocation) {
		
		if(!isCorrect()) return;
		msg =new BAGroupMsg();
		msg.setGroupID(cmdLocation.getParam(0));
		msg.setId(cmdLocation.getParam(1));
		msg.setExtData(cmdLocation.getProp(extData));
		
		// A missing or empty msgtype property sets the type to 11. Otherwise the value must parse
		// as an integer, or Integer.valueOf throws NumberFormatException.
		if (TextUtils.isEmpty(cmdLocation.getProp(msgType))) {
			msg.setType(11);
		}else {
			msg.setType(Integer.valueOf(cmdLocation.getProp(msgType)));
		}
		msg.setContentType(cmdLocation.getProp(contentType));	
		msg.setFromID(cmdLocation.getProp(senderID));
		msg.setFromName(cmdLocation.getProp(sendName));
		msg.setDate(cmdLocation.getPropToLong(sendDate));
		msg.setSsid(cmdLocation.getProp(senderssid));
		msg.setSubject(cmdLocation.getProp(subject));
		// Status is set to 4 for every message built here, whatever the response contains.
		msg.setStatus(4);
		msg.setFlag(cmdLocation.getPropToInt(msgFlag));
		msg.setBody(cmdLocation.getContent());
		
	}
	
	public BAGroupMsg getMsg(){
		return msg;
	}
	
}
