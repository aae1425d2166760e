/*
 * Builds request 449 from a TripleInfo. Its first, second and third values are added as positional
 * params in that order, with no named properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.TripleInfo;

public class ChatRoomQueryCommand extends BaseCommand {

	public ChatRoomQueryCommand(TripleInfo param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		TripleInfo message = (TripleInfo) params;
		setCmdCode((short) 449);
		setParam(message.getFirst());
		setParam(message.getSecond());
		setParam(message.getThird());
	}

}
