/*
 * Builds request 612 from a CollectParams. It sets the code before the cast, then adds only the ID
 * as a positional param.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.CollectParams;

public class ResourceRequestCommand extends BaseCommand {

	public ResourceRequestCommand(CollectParams param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		setCmdCode((short) 612);
		CollectParams message = (CollectParams) params;
		setParam(message.getId());
	}

}
