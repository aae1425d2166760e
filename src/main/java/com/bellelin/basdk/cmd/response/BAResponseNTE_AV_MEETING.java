/*
 * Builds a BAAVCmd from a notice after the base handling in BAResponseBaseNte has run. Parameters
 * 0 to 6 fill the command name, ID, sender, peer and date fields. Named properties add the
 * subject, extra data and content type. The Receive-Users property is reduced to a comma-joined
 * list of user IDs.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAAVCmd;

public class BAResponseNTE_AV_MEETING extends BAResponseBaseNte {

	private BAAVCmd cmd;
	private static final String ContentType="Content-Type";
	private static final String ExtData = "ExtData";
	private static final String Subject ="Subject";
	private static final String ReceiveUsers = "Receive-Users";
	public BAResponseNTE_AV_MEETING(BAResponse cmdLocation) {
		super(cmdLocation);
	}	

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		// No isCorrect check follows the base handling, so cmd is built for every response.
		super.transResponse(cmdLocation);
		// Filled under the names its handler (MessageDispatcher.onAvMeeting) and the stored
		// notice (BADataHelper.saveAVCmd) read: command name, meeting key, sender, date, topic.
		cmd=new BAAVCmd();
		cmd.setCmdName(cmdLocation.getParam(0));
		cmd.setID(cmdLocation.getParam(1));
		cmd.setSenderName(cmdLocation.getParam(2));
		cmd.setSenderID(cmdLocation.getParam(3));
		cmd.setSenderSsid(cmdLocation.getParam(4));
		cmd.setPeerId(cmdLocation.getParam(5));
		cmd.setDate(cmdLocation.getParamToLong(6));
		cmd.setSubject(cmdLocation.getProp(Subject));
		cmd.setExtra(cmdLocation.getProp(ExtData));
		cmd.setContentType(cmdLocation.getProp(ContentType));
		cmd.setBody(cmdLocation.getContent());
		
		String uids=null;
		try {
			// Each |-separated entry is cut at its first ';' and the part before it is kept,
			// followed by a comma: "a;x|b;y" gives "a,b,". An entry without ';' throws, and the
			// receiver is then the partial string built so far. If the split itself fails, the
			// receiver stays null.
			String[]us = cmdLocation.getProp(ReceiveUsers).split("\\|");
			uids="";
			for (String u : us) {
				uids+=u.substring(0, u.indexOf(";"))+",";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cmd.setReceiver(uids);
			
	}
	
	public BAAVCmd getCmd(){
		return cmd;
	}
	
}
