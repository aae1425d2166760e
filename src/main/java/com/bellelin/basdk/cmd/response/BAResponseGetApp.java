/*
 * Keeps the raw content of an app-list response and offers a static parser that turns such XML
 * into BAApp objects. transResponse stores the content without checking isCorrect, so it is set
 * for failed responses too. parseXml takes the XML as a string, so the stored content can be
 * passed to it.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAApp;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseGetApp extends ABSResponse {

	public BAResponseGetApp(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	private String content;

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		content = cmdLocation.getContent();
	}

	public String getContent() {
		return content;
	}

	public static List<BAApp> parseXml(String xmlStr) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			StringReader stringR = new StringReader(xmlStr);
			parser.setInput(stringR);

			int eventType = parser.getEventType();
			BAApp app = null;
			List<BAApp> appList = new ArrayList<BAApp>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is read for every event but is used only in the START_TAG and END_TAG
				// branches.
				String nodename=parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A new BAApp is made at every start tag, but only <a> elements fill it. The
					// object is added to the list when the matching </a> arrives.
					app =new BAApp();
					if(nodename.equals("a")){
						// Attributes are read by position, not by name. Positions 0 to 3, 5, 8, 9
						// and 11 are used and the rest are skipped, so the attribute order is what
						// matters. An <a> with fewer than 12 attributes throws
						// IndexOutOfBoundsException, which is not one of the caught types.
						app.setAppId(parser.getAttributeValue(0));
						app.setAppName(parser.getAttributeValue(1));
						app.setIconUrl(parser.getAttributeValue(2));
						app.setAppCategory(parser.getAttributeValue(3));
						app.setPackageName(parser.getAttributeValue(5));
						app.setVersionCode(Integer.valueOf(parser.getAttributeValue(8)));
						app.setAppDesc(parser.getAttributeValue(9));
						app.setAppType(Integer.valueOf(parser.getAttributeValue(11)));
					}
					break;
				case XmlPullParser.END_TAG:
					if(nodename.equals("a")){
						appList.add(app);
						app=null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return appList;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A parse or I/O failure prints the stack trace and returns null instead of the partial
		// list.
		return null;
	}

}
