/*
 * Builds request 628 from an ItemDetail by copying title, url, type and remark into the fguid,
 * sfguid, ferror and _ssid_ properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ItemDetail;

public class FileErrorCommand extends BaseCommand {

	public FileErrorCommand(ItemDetail param) {
		super(param);
	}

	@Override
	public void populate(Object params) {
		ItemDetail message = (ItemDetail) params;
		setCmdCode((short) 628);
		setProp("fguid", message.getTitle());
		setProp("sfguid", message.getUrl());
		setProp("ferror", message.getType());
		setProp("_ssid_", message.getRemark());
	}

}
