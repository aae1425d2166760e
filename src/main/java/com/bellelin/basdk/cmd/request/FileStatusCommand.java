/*
 * Builds request 626 from a NamePair: the key becomes the fguid property and the value becomes the
 * _ssid_ property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.NamePair;

public class FileStatusCommand extends BaseCommand {

	public FileStatusCommand(NamePair param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		NamePair message = (NamePair) params;
		setCmdCode((short) 626);
		setProp("fguid", message.getKey());
		setProp("_ssid_", message.getValue());
	}

}
