package com.tb.conf.api.struct.ant;

import android.graphics.Rect;

/** Stand-in for the native SDK's annotation object with text (kind 5). */
public class CTBAntObjText extends CTBAntObj {
	public String szText = "";
	public Rect rcTextRect = new Rect();
}
