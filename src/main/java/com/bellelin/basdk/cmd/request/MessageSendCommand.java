/*
 * Builds request 609 from an AvCmdParams. Five positional params and three named properties are
 * set, users go through ResponseParser.setUserProps, Content-Type gets a default when missing, and
 * the content becomes the body.
 */
package com.bellelin.basdk.cmd.request;

import android.text.TextUtils;
import com.bellelin.basdk.cmd.model.AvCmdParams;
import com.bellelin.basdk.util.ResponseParser;

public class MessageSendCommand extends BaseCommand {

	public MessageSendCommand(AvCmdParams message) {
		super(message);
	}

	@Override
	public void populate(Object params) {
		AvCmdParams message = (AvCmdParams) params;
		setCmdCode((short) 609);
		setParam(message.getUserId());
		setParam(message.getSsid());
		setParam(message.getPlatform());
		setParam(message.getSessionId());
		setParam(message.getToken());
		setProp("DeviceType", message.getDeviceType());
		setProp("Subject", message.getSubject());
		setProp("ExtData", message.getExtData());
		ResponseParser.setUserProps(this, message.getUsers());
		String contentType = message.getContentType();
		// TextUtils.isEmpty is true for both null and "", so either case sends Text/Text rather
		// than an empty Content-Type.
		if (TextUtils.isEmpty(contentType)) {
			setProp("Content-Type", "Text/Text");
		} else {
			setProp("Content-Type", contentType);
		}
		setContent(message.getContent());
	}
}
