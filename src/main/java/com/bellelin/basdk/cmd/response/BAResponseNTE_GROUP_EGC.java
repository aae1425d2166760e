/*
 * Fills a BAGroup from a group notification. Params 1 to 6, 8 and 9 give ID, name, owner, creation
 * date, ssid and user counts, and the Type, Desc, Pic, Note and Flag properties supply the rest.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAGroup;

public class BAResponseNTE_GROUP_EGC extends BAResponseBaseNte {

	public BAResponseNTE_GROUP_EGC(BAResponse response) {
		super(response);
	}

	/**
	 * This field is protected, so subclasses and classes in this package can read or replace the
	 * group built in transResponse.
	 */
	protected BAGroup group;

	public static final String Flag = "Flag";

	public static final String Note = "Note";

	public static final String Pic = "Pic";

	public static final String Type = "Type";

	public static final String Desc = "Desc";

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);

		group = new BAGroup();
		group.setID(response.getParam(1));
		group.setName(response.getParam(2));
		group.setOwnerID(response.getParam(3));
		group.setCreateDate(response.getParam(4));
		group.setSsid(response.getParam(5));
		group.setOwnerID(response.getParam(6));
		group.setMaxUserCount(response.getParamToInt(8));
		group.setUserCount(response.getParamToInt(9));
		group.setType(response.getPropToInt(Type));
		group.setDesc(response.getProp(Desc));
		group.setPic(response.getProp(Pic));
		group.setNote(response.getProp(Note));
		group.setFlag(response.getPropToInt(Flag));

	}

	public BAGroup getGroup() {
		return group;
	}

}
