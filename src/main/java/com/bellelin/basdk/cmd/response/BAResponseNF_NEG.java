/*
 * Turns the notice into a BAFriendGrouping whose name, ID and title come from parameters 1, 2 and
 * 3, and keeps the ack property alongside it.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAFriendGrouping;

/**
 * 新增分组通知
 */
public class BAResponseNF_NEG extends ABSResponse {

	/**
	 * The ack property from the notice; it stays null when the response is not correct.
	 */
	private String ack;
    
    //分组信息
    private BAFriendGrouping grouping;
   	
	public BAResponseNF_NEG(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if (!isCorrect()) return;
		grouping = new BAFriendGrouping();
		grouping.setName(cmdLocation.getParam(1));
		grouping.setID(cmdLocation.getParam(2));
		grouping.setGroupTitle(cmdLocation.getParam(3));
		ack = cmdLocation.getProp("ack");
	}	
	
	public BAFriendGrouping getGrouping(){
		return grouping;
	}
	
	public String getAck(){
		return ack;
	}
}
