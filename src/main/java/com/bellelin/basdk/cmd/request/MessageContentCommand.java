/*
 * Builds request 610 from an AvCmdRecord: user ID, ssid and session ID are positional params in
 * that order, the content type is a property and the content is the body.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AvCmdRecord;

public class MessageContentCommand extends BaseCommand {

	public MessageContentCommand(AvCmdRecord message) {
		super(message);
	}

	@Override
	public void populate(Object params) {
		setCmdCode((short) 610);
		AvCmdRecord message = (AvCmdRecord) params;
		setParam(message.getUserId());
		setParam(message.getSsid());
		setParam(message.getSessionId());
		setProp("Content-Type", message.getContentType());
		setContent(message.getContent());
	}

}
