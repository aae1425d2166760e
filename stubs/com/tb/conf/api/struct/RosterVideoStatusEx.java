package com.tb.conf.api.struct;

/**
 * Stand-in for the native conference SDK's per-channel video record: status bits 0x200 requested,
 * 0x400 enabled, 0x40000 subscribed by the MCU, 0x80000 subscribed by the host; nOperated bit 4
 * refuses the channel's data.
 */
public class RosterVideoStatusEx implements Cloneable {
	public short uid;
	public byte devType;
	public int channelId;
	public int status;
	public String name;
	public int nOperated;

	public RosterVideoStatusEx(short uid, byte devType, int channelId, int status, String name) {
		this.uid = uid;
		this.devType = devType;
		this.channelId = channelId;
		this.status = status;
		this.name = name;
	}

	public boolean HasVideo() {
		return (status & 0x400) != 0;
	}

	public boolean HasHostSubscribeVideo() {
		return (status & 0x80000) != 0;
	}

	public boolean IsAcceptVideoData() {
		return (nOperated & 4) == 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
