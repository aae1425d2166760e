/*
 * Builds request 625 from a FileTransfer: name, size, error code and path become the fguid,
 * fpointer, fbytes and _ssid_ properties, and its content becomes the body.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.FileTransfer;

public class FileChunkCommand extends BaseCommand {

	public FileChunkCommand(FileTransfer param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		FileTransfer message = (FileTransfer) params;
		setCmdCode((short) 625);
		setProp("fguid", message.getName());
		// Concatenating with an empty string turns each number into text, so a size of 4096 is
		// sent as "4096".
		setProp("fpointer", "" + message.getSize());
		setProp("fbytes", "" + message.getErrorCode());
		setProp("_ssid_", message.getPath());
		setContent(message.getContent());
	}

}
