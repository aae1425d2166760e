/*
 * Turns a group user-list response into BARelation entries. transResponse records the group ID
 * from parameter 0, then hands the XML body to ResponseParser, whose callback runs this class's
 * parseXml. Each <u> element becomes one relation with type "3" whose parent is that group ID, so
 * groupID must be set before parsing starts. The list is created before the correctness check, so
 * a failed response still yields an empty list rather than null.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseGLU extends ABSResponse {
	
	public static final String TAG = "BAResponseGLU";
	private List<BARelation> relationList;
	private String groupID;
	
	public BAResponseGLU(BAResponse cmdLocation){
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		relationList=new ArrayList<BARelation>();
		if (!isCorrect()) return;
		groupID=cmdLocation.getParam(0);		
		ResponseParser.parseResponse(cmdLocation, new ResponseParser.XmlParser(){
			@Override
			public void parseXml(InputStream istream, String charSet) throws XmlPullParserException, IOException {
				BAResponseGLU.this.parseXml(istream,charSet);				
			}	
		});
	}
	
	private void parseXml(InputStream stream,final String charSet) throws XmlPullParserException, IOException{
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		final XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(stream,charSet);
		String groupId;
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				// Replaces the list made in transResponse, so relations are only ever added to the
				// list created at document start.
				relationList=new ArrayList<BARelation>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = xpp.getName();
				if ("u".equalsIgnoreCase(tagName)){
					BARelation relation=new BARelation();
					// Every relation takes the group ID from parameter 0 rather than a value from
					// the XML element.
					groupId=groupID;
					relation.setParentID(groupId);
					relation.setType("3");
					relation.setUserID(xpp.getAttributeValue(null,"s1"));//ID
					relation.setExtData1(xpp.getAttributeValue(null,"s2"));//type
					relation.setExtData2(xpp.getAttributeValue(null, "s3"));//role
					relation.setExtData(xpp.getAttributeValue(null, "n4"));//extdata
					// Integer.valueOf throws NumberFormatException if n5 is missing or not
					// numeric; it propagates out of this method, and relations added before it
					// stay in the list.
					int index = Integer.valueOf(xpp.getAttributeValue(null, "n5"));
					relation.setIndex(index);//index
					relation.setGroupTitle(xpp.getAttributeValue(null, "n6"));//groupTitle
					relationList.add(relation);
				}
				break;
			}	
			eventType=xpp.next();
		}		
		
	}
	
	public List<BARelation> getRelationList() {
		return relationList;
	}
	
	public String getGroupID(){
		return groupID;
	}
}
