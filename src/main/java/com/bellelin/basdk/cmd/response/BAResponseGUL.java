/*
 * Parses a user-list response into friend groupings and user relations. Parameters 0 and 1 give a
 * flag and a sync ID. The XML body is routed through ResponseParser to parseXml and supplies <g>
 * groupings and <u> users. Both lists are created before parsing, and a default grouping is added
 * at document start, so a parsed grouping list begins with it. A failed response leaves every
 * field null.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseGUL extends ABSResponse {
	private String flag;
	private String syncID;
	private List<BAFriendGrouping> groupingList;
	private List<BARelation> relationList;
	
	public BAResponseGUL(BAResponse cmdLocation) {
		super(cmdLocation);
	}
	
	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if(!isCorrect()) return;
		groupingList = new ArrayList<BAFriendGrouping>();
		relationList = new ArrayList<BARelation>();
		flag = cmdLocation.getParam(0);
		syncID = cmdLocation.getParam(1);
		
		// parseXml appends to the two lists created just above, so they must exist before this
		// call.
		ResponseParser.parseResponse(cmdLocation, new ResponseParser.XmlParser(){
			@Override
			public void parseXml(InputStream istream, String charSet) throws XmlPullParserException, IOException {
				BAResponseGUL.this.parseXml(istream,charSet);				
			}
			
		});
			
	}
	
	private void parseXml(InputStream istream,final String charSet) throws XmlPullParserException, IOException{
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		final XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(istream,charSet);
		int eventType = xpp.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType){
			case XmlPullParser.START_DOCUMENT:
				// Added once per parse at index 0, with an empty ID, an empty title and the fixed
				// name default_grouping.
				BAFriendGrouping defaultGrouping = new BAFriendGrouping();
				defaultGrouping.setID("");
				defaultGrouping.setName("default_grouping");
				defaultGrouping.setGroupTitle("");
				groupingList.add(defaultGrouping);
				break;
			case  XmlPullParser.START_TAG:
				String tagName = xpp.getName();
				if (tagName.equalsIgnoreCase("g")){
					BAFriendGrouping grouping = new BAFriendGrouping();
					grouping.setID(xpp.getAttributeValue(null,"s1"));
					grouping.setName(xpp.getAttributeValue(null,"s2"));
					grouping.setGroupTitle(xpp.getAttributeValue(null,"s3"));
					groupingList.add(grouping);
				}
				else if(tagName.equalsIgnoreCase("u")){
					// Users get type "2" and take their parent grouping from s3; attribute s2 is
					// not read.
					BARelation relation = new BARelation();
					relation.setUserID(xpp.getAttributeValue(null,"s1"));
					relation.setParentID(xpp.getAttributeValue(null,"s3"));
					relation.setType("2");
					
					relationList.add(relation);
				}

				break;		
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xpp.next();
		}			
	}

	public String getFlag() {
		return flag;
	}

	public List<BAFriendGrouping> getGroupingList() {
		return groupingList;
	}

	public List<BARelation> getRelationList() {
		return relationList;
	}

	public String getSyncID() {
		return syncID;
	}
}
