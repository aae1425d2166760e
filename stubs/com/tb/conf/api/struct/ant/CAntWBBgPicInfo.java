package com.tb.conf.api.struct.ant;

import android.graphics.Rect;

/** Stand-in for the native SDK's whiteboard picture record: a picture placed at rcPos. */
public class CAntWBBgPicInfo {
	public int nModule;
	public int nDocId;
	public int nPageId;
	public int picKey;
	public String filePath;
	public Rect rcPos = new Rect();
	public long lPicTickCount;
}
