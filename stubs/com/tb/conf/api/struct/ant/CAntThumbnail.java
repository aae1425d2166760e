package com.tb.conf.api.struct.ant;

/**
 * Stand-in for the native SDK's document or page list entry. moduleType: 2 whiteboard, 3 sharing,
 * 4 document, 12 document camera.
 */
public class CAntThumbnail {
	public int moduleType;
	public int docId;
	public int pageId;
	public int curPageId;
	public String name;
	public String filePath;
	public byte byteShareType;
}
