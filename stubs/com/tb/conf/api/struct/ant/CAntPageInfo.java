package com.tb.conf.api.struct.ant;

/** Stand-in for the native SDK's page size record: nWidth in annotation units, nPixWidth in pixels. */
public class CAntPageInfo {
	public int nWidth;
	public int nHeight;
	public int nPixWidth;
	public int nPixHeight;
}
