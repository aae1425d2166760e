/*
 * Collects a user's info fields into a key-value map. The user ID comes from parameter 0, and each
 * <i> element adds one entry keyed by its s1 attribute, with the element's text as the value. The
 * content stream is parsed as UTF-8 and closed in the finally block whether parsing succeeds or
 * not. A parse error is printed, and the map keeps the entries added before it.
 */
package com.bellelin.basdk.cmd.response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseGUI extends ABSResponse {

	private String userID;
	private Map<String,String> infosMap;
	
	public BAResponseGUI(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if (!isCorrect()) return;
		InputStream stream = cmdLocation.getContentStream();
		userID = cmdLocation.getParam(0);
		infosMap = new HashMap<String, String>();
		try {
			parseXml(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}	

	/**
	 * @return the infosMap
	 */
	public Map<String, String> getInfosMap() {
		return infosMap;
	}

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}	
	
	private void parseXml(InputStream istream) throws Exception{
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		final XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(istream,"UTF8");
		
		int eventType = xpp.getEventType();
		String key = "";
		String value = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("i".equals(xpp.getName())){
					// This call uses namespace "" rather than null. Each new <i> resets value, so
					// an element without text stores an empty string.
					key = xpp.getAttributeValue("", "s1");
					value = "";
				}
				break;
			case XmlPullParser.TEXT:
				value = xpp.getText();
				// For BIRTHDAY the last three characters are removed: a 13-character value keeps
				// its first 10. Values of three characters or fewer are kept unchanged.
				if (key.equals("BIRTHDAY")){
					if(value.length()>3){
						value = value.substring(0, value.length()-3);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String tagName = xpp.getName();
				if ("i".equals(tagName)){	
					// A repeated key overwrites the earlier entry, so the last <i> with a given s1
					// wins.
					infosMap.put(key, value);
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			eventType = xpp.next();
		}	
	}
}
