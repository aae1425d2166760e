/*
 * Parses an organization-members response into two lists: child organizations from <o> elements
 * and users from <u> elements. It also keeps the parent ID from parameter 0 and the ssid property.
 * transResponse reads those header values and passes the XML body through ResponseParser, whose
 * callback runs parseXml. Both lists are created only at START_DOCUMENT, so after a failed
 * response, or if parsing never begins, the getters return null rather than empty lists.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseGOM extends ABSResponse {

	public static final String TAG = "BAResponseGOM";
	private List<BAUser> userList;
	private List<BAOrganize> orgList;
	private String parentID;
	private static final String SSID="ssid";
	private String ssid;
	
	public BAResponseGOM(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if(!isCorrect()) return;
		parentID=cmdLocation.getParam(0);
		ssid=cmdLocation.getProp(SSID);
		ResponseParser.parseResponse(cmdLocation, new ResponseParser.XmlParser(){
			@Override
			public void parseXml(InputStream istream, String charSet) throws XmlPullParserException, IOException {
				BAResponseGOM.this.parseXml(istream,charSet);				
			}	
		});
	}
	
	private void parseXml(InputStream stream,final String charSet) throws XmlPullParserException, IOException{
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		final XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(stream,charSet);
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				userList = new ArrayList<BAUser>();
				orgList = new ArrayList<BAOrganize>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = xpp.getName();
				// Tag names are compared without regard to case, and other elements are ignored.
				// Attribute order differs between the two kinds: for <o>, s1 is the path and s2
				// the ID; for <u>, s1 is the ID.
				if (tagName.equalsIgnoreCase("o")){
					BAOrganize org = new BAOrganize();
					org.setOrgPath(xpp.getAttributeValue(null,"s1"));
					org.setID(xpp.getAttributeValue(null,"s2"));//id
					org.setName(xpp.getAttributeValue(null, "s3"));//name
					// A missing or non-numeric index throws NumberFormatException. That stops
					// parsing, and the lists keep only the elements read so far.
					int index = Integer.valueOf(xpp.getAttributeValue(null, "s4"));
					org.setIndex(index);
					orgList.add(org);
					
				}
				else if (tagName.equalsIgnoreCase("u")){
					BAUser user = new BAUser();
					user.setID(xpp.getAttributeValue(null,"s1"));
					user.setName(xpp.getAttributeValue(null,"s2"));
					int index = Integer.valueOf(xpp.getAttributeValue(null, "s3"));
					user.setIndex(index);
					userList.add(user);
				}
				break;
			}
			eventType=xpp.next();
		}
	}

	public List<BAUser> getUserList() {
		return userList;
	}

	public List<BAOrganize> getOrgList() {
		return orgList;
	}

	public String getParentID() {
		return parentID;
	}

	public String getSsid() {
		return ssid;
	}
	
}
