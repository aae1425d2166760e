/*
 * Parses a user info response into a map of item id to text, tied to the user id in param 0. When
 * isCorrect passes, transResponse opens the content stream, resets the map and runs parseXml. It
 * always closes the stream afterwards. A parse error is printed rather than thrown, so the map
 * keeps whatever items were read before the failure. When isCorrect fails, both getters return
 * null.
 */
package com.bellelin.basdk.cmd.response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseSUI extends ABSResponse{
	
	private  Map<String, String> infosMap;
	private String userID;

	public BAResponseSUI(BAResponse response) {
		super(response);
	}

	@Override
	protected void transResponse(BAResponse response) {
		if(!isCorrect()){
			return;
		}
		InputStream inputStream = response.getContentStream();
		userID = response.getParam(0);
		infosMap = new HashMap<String, String>();
		
		try{
			parseXml(inputStream);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Map<String, String> getInfosMap() {
		return infosMap;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Each "i" element adds one entry: the key is its "s1" attribute, read with an empty
	 * namespace, and the value is the last TEXT event seen before its end tag. A repeated "s1"
	 * overwrites the earlier entry. The stream is decoded with the "UTF8" charset name.
	 */
	private void parseXml(InputStream inputStream) throws Exception {
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF8");
		
		int eventType = xmlPullParser.getEventType();
		
		// id and value carry over between elements; neither is cleared after an entry is stored.
		String id = "";
		String value = "";
		
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("i".equals(xmlPullParser.getName())){
					id = xmlPullParser.getAttributeValue("", "s1");
				}
				break;
			case XmlPullParser.TEXT:
				value = xmlPullParser.getText();
				break;
			case XmlPullParser.END_TAG:
				if("i".equals(xmlPullParser.getName())){
					infosMap.put(id, value);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
	}
}
