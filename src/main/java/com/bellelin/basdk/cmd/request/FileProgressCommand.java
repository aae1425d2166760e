/*
 * Builds request 627 from a FileMeta by copying name, url and desc into properties. Time is first
 * turned into text by concatenation and stored under fpoint.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.FileMeta;

public class FileProgressCommand extends BaseCommand {

	public FileProgressCommand(FileMeta param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		FileMeta message = (FileMeta) params;
		setCmdCode((short) 627);
		setProp("fguid", message.getName());
		setProp("sfguid", message.getUrl());
		setProp("fpoint", "" + message.getTime());
		setProp("_ssid_", message.getDesc());
	}
}
