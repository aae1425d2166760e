package com.tb.conf.api.struct.ant;

import java.util.ArrayList;

/**
 * Stand-in for the native SDK's annotation object. Kinds: 1 pen, 4 eraser, 5 text, 6 arrow,
 * 7 marker; nColorPen is 0x00BBGGRR.
 */
public class CTBAntObj {
	public short sUid;
	public int nThisKind;
	public int nColorPen;
	public int nPenWidth;
	public int nRemoteCreateIndex;
	public ArrayList<CPointTrack> pointList = new ArrayList<CPointTrack>();
	public CPointTrack ptCur = new CPointTrack(0, 0);
	public String szDisplayname;
}
