/*
 * Reads a notification whose positional params carry a room ID, a user ID, nOperPlatform,
 * strOperDate and nReturn. The first two go into a new BAAVCmd and the other three stay as raw
 * strings on this object, read through the getters.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAAVCmd;

public class BAResponseNTE_AV_PRET extends BAResponseBaseNte {
	private static final String subject = "subject";

	public BAResponseNTE_AV_PRET(BAResponse response) {
		super(response);

	}

	private String nOperPlatform;
	private String strOperDate;
	private String nReturn;
	private BAAVCmd cmd;

	@Override
	protected void transResponse(BAResponse response) {
		// The base translation runs first, then positions 0 to 4 are read here. Until this method
		// has run, cmd and the three strings are null.
		super.transResponse(response);
		cmd = new BAAVCmd();
		cmd.setRoomId(response.getParam(0));
		cmd.setUserId(response.getParam(1));
		this.nOperPlatform = response.getParam(2);
		this.strOperDate = response.getParam(3);
		this.nReturn = response.getParam(4);

	}

	public BAAVCmd getCmd() {
		return cmd;
	}

	public void setCmd(BAAVCmd cmd) {
		this.cmd = cmd;
	}

	public String getnOperPlatform() {
		return nOperPlatform;
	}

	public void setnOperPlatform(String nOperPlatform) {
		this.nOperPlatform = nOperPlatform;
	}

	public String getStrOperDate() {
		return strOperDate;
	}

	public void setStrOperDate(String strOperDate) {
		this.strOperDate = strOperDate;
	}

	public String getnReturn() {
		return nReturn;
	}

	public void setnReturn(String nReturn) {
		this.nReturn = nReturn;
	}

	public static String getSubject() {
		return subject;
	}

}
