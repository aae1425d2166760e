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
		// Base parsing runs first; the fields below are filled without an isCorrect check.
		super.transResponse(cmdLocation);
		cmd=new BAAVCmd();
		cmd.setRoomId(cmdLocation.getParam(0));
		cmd.setUserId(cmdLocation.getParam(1));
		cmd.setNickName(cmdLocation.getParam(2));
		cmd.setAvatar(cmdLocation.getParam(3));
		cmd.setIpAddress(cmdLocation.getParam(4));
		cmd.setPeerId(cmdLocation.getParam(5));
		cmd.setStartTime(cmdLocation.getParamToLong(6));
		cmd.setSignature(cmdLocation.getProp(Subject));
		cmd.setExtra(cmdLocation.getProp(ExtData));
		cmd.setToken(cmdLocation.getProp(ContentType));
		cmd.setSessionKey(cmdLocation.getContent());
		
		String uids=null;
		try {
			// Receive-Users entries are pipe-separated, and only the part before each first
			// semicolon is kept, each followed by a comma: "a;1|b;2" gives "a,b,".
			String[]us = cmdLocation.getProp(ReceiveUsers).split("\\|");
			uids="";
			for (String u : us) {
				uids+=u.substring(0, u.indexOf(";"))+",";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cmd.setMediaUrl(uids);
		// The notice is stored and listed under the names the meeting commands are built with.
		cmd.setCmdName(cmd.getRoomId());
		cmd.setID(cmd.getUserId());
		cmd.setSenderName(cmd.getNickName());
		cmd.setSenderID(cmd.getAvatar());
		cmd.setDate(cmd.getStartTime());
		cmd.setReceiver(uids);
			
	}
	
	public BAAVCmd getCmd(){
		return cmd;
	}
	
}
