package com.tb.conf.api.struct;

/**
 * Stand-in for the native conference SDK's roster record (the SDK cannot be had): the fields the
 * project reads.
 */
public class TBUserEx implements Cloneable {
	public short uid;
	public String name;
	public int status;
	public short wClientType;
	public int permission;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
