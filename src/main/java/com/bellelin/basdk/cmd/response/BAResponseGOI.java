/*
 * Builds one BAOrganize from a successful organization-info response. ID, name and index come from
 * parameters 0 to 2, and ssid and path come from named properties; on failure org stays null.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAOrganize;

public class BAResponseGOI extends ABSResponse {

	public static final String TAG = "BAResponseGOI";
	private BAOrganize org;
	private static final String ssid="ssid";
	private static final String OrgPath = "OrgPath";
	
	public BAResponseGOI(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if(!isCorrect()) return;
		org = new BAOrganize();
		org.setID(cmdLocation.getParam(0));//id
		org.setName(cmdLocation.getParam(1));//name	
		// Integer.valueOf throws NumberFormatException if parameter 2 is null or not numeric,
		// which leaves org set but only partly filled.
		org.setIndex(Integer.valueOf(cmdLocation.getParam(2)));
		org.setSsid(cmdLocation.getProp(ssid));
		org.setOrgPath(cmdLocation.getProp(OrgPath));
	}
	
	public BAOrganize getOrg(){
		return org;
	}

}
