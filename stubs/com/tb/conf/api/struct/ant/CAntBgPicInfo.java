package com.tb.conf.api.struct.ant;

/** Stand-in for the native SDK's page background picture record. */
public class CAntBgPicInfo {
	public int nModule;
	public int nDocId;
	public int nPageId;
	public byte byteStepId;
}
