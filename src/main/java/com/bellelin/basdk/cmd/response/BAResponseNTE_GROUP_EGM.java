/*
 * Reads a group change notification. Params 1 and 2 give a new BAGroup its ID and name, the Desc,
 * Pic, Note and Flag properties fill the rest, and the Status property is kept apart as an int.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAGroup;

public class BAResponseNTE_GROUP_EGM extends BAResponseBaseNte {

	public BAResponseNTE_GROUP_EGM(BAResponse response) {
		super(response);
	}

	public static final String Flag = "Flag";

	public static final String Note = "Note";

	public static final String Pic = "Pic";

	public static final String desc = "Desc";

	public static final String Status = "Status";

	public static final String UserCount = "usercount";

	private BAGroup group;

	/**
	 * status is held outside the group object and read as an int property; getStatus returns 0
	 * before transResponse runs.
	 */
	private int status;

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);

		group = new BAGroup();
		group.setID(response.getParam(1));
		group.setName(response.getParam(2));

		group.setDesc(response.getProp(desc));
		group.setPic(response.getProp(Pic));
		group.setNote(response.getProp(Note));
		group.setFlag(response.getPropToInt(Flag));
		status = response.getPropToInt(Status);
	}

	public BAGroup getGroup() {
		return group;
	}

	public int getStatus() {
		return status;
	}

}
