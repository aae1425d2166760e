/*
 * Reads a group status response. The group ID comes from parameter 0, and the admin flag is true
 * only when parameter 1 is exactly "1". Member IDs come from the pipe-separated Users property.
 */
package com.bellelin.basdk.cmd.response;

import java.util.ArrayList;
import java.util.Arrays;

public class BAResponseGSM extends ABSResponse {

	private static final String Users = "Users";
	private String groupID;
	private boolean isAdmin;
	private ArrayList<String> userList;
	
	public BAResponseGSM(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if(!isCorrect()) return;
		groupID=cmdLocation.getParam(0);
		isAdmin=("1".equals(cmdLocation.getParam(1)));
		String us = cmdLocation.getProp(Users);
		userList = new ArrayList<String>();
		// The '|' is escaped because split takes a regex. For example, "a|b|c" gives [a, b, c],
		// and String.split drops trailing empty pieces.
		userList.addAll(Arrays.asList(us.split("\\|")));							
	}
	
	public String getGroupID(){
		return groupID;
	}
	
	public boolean isAdmin(){
		return isAdmin;
	}
	
	public ArrayList<String> getUserList(){
		return userList;
	}
}
