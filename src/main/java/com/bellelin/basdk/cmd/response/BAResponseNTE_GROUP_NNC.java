/*
 * Turns a group notice response into a relation record. It runs the base notice handling first,
 * then fills the record's type, parent, user and extra data from fixed positions and a named
 * property of the response.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BARelation;

public class BAResponseNTE_GROUP_NNC extends BAResponseBaseNte {
	private BARelation relation;
	
	private static final String Notice = "Notice";

	public BAResponseNTE_GROUP_NNC(BAResponse response) {
		super(response);
	}

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);
		
		// Type is always "4". Params 1 and 3 are read and params 0 and 2 are skipped. The "Notice"
		// property's text becomes the extra data.
		relation = new BARelation();
		relation.setType("4");
		relation.setParentID(response.getParam(1));
		relation.setUserID(response.getParam(3));
		relation.setExtData(response.getProp(Notice));
	}

}
