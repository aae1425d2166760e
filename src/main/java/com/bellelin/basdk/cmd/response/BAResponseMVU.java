/*
 * Reads a move-users response. The old and new group IDs come from named properties, and parameter
 * 0 holds the moved user IDs separated by commas, so "u1,u2" becomes [u1, u2]. On failure all
 * fields stay null, and setters allow replacing them afterwards.
 */
package com.bellelin.basdk.cmd.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BAResponseMVU extends ABSResponse {
	private String oldGroupID;
	private String newGroupID;
	private List<String> userIDs;
	
	private static final String OldGroupID="OldGroupID";
	private static final String NewGroupID="NewGroupID";

	public BAResponseMVU(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
	    if (!isCorrect()) return;
		oldGroupID=cmdLocation.getProp(OldGroupID);
		newGroupID=cmdLocation.getProp(NewGroupID);
	    String uids = cmdLocation.getParam(0);
	    userIDs = new ArrayList<String>();
	    // Copying into a new ArrayList gives a list that can grow or shrink, unlike the fixed-size
	    // view from Arrays.asList.
	    userIDs.addAll(Arrays.asList(uids.split(",")));	    
	}

	public String getNewGroupID() {
		return newGroupID;
	}

	public void setNewGroupID(String newGroupID) {
		this.newGroupID = newGroupID;
	}

	public String getOldGroupID() {
		return oldGroupID;
	}
	
	public void setOldGroupID(String oldGroupID) {
		this.oldGroupID = oldGroupID;
	}

	public List<String> getUserIDs() {
		return userIDs;
	}

	public void setUserIDs(List<String> userIDs) {
		this.userIDs = userIDs;
	}	
}
