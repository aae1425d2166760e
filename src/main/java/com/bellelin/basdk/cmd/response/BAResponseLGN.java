/*
 * Interprets a login response. On failure it keeps only the numeric error code from parameter 0
 * and the mobile property, and loginInfo stays null. On success it fills a BALoginInfo from
 * parameters 0 to 7, the server time, the content and all properties. It also stores the message
 * token and encryption setting in the shared MsgTokenStore singleton. parseRoleXML is independent
 * of that flow and pulls the upload speed limit out of a role XML string.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.util.crypto.MsgTokenStore;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseLGN extends ABSResponse {
	public static final String TAG = "BAResponseLGN";
	private BALoginInfo loginInfo;
	private int errorCode;
	private String mobile;

	public BAResponseLGN(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if (!isCorrect()) {
			/* 当登录失败时  cmdLocation.getParam(0)包含登录失败原因的错误码 */
			this.errorCode = cmdLocation.getParamToInt(0);
			this.mobile=cmdLocation.getProp("mobile");
			return;
		}

		loginInfo = new BALoginInfo();
		loginInfo.setUserID(cmdLocation.getParam(0));
		loginInfo.setLoginName(cmdLocation.getParam(1));
		loginInfo.setUserName(cmdLocation.getParam(2));
		loginInfo.setSessionID(cmdLocation.getParam(3));
		loginInfo.setServerID(cmdLocation.getParam(4));
		loginInfo.setServerName(cmdLocation.getParam(5));
		loginInfo.setSsid(cmdLocation.getParam(6));
		// Admin is true only when parameter 7 is exactly "1".
		loginInfo.setAdmin(cmdLocation.getParam(7).equals("1"));
		/* cmdLocation.getProp("stime")包含服务器时间 */
		loginInfo.setServerTime(cmdLocation.getProp("stime"));
		loginInfo.setContent(cmdLocation.getContent());
		loginInfo.setProps(cmdLocation.getAllProps());
		// Runs only on success, after loginInfo is filled. A failed login leaves whatever token
		// the store already holds.
		MsgTokenStore.getInstance().setMsgToken(cmdLocation.getProp("msgtoken"), cmdLocation.getPropToInt("msgencrypt"));

	}

	public BALoginInfo getLoginInfo() {
		return loginInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMobile() {
		return mobile;
	}
	
	public String parseRoleXML(String xmlStr){
		try {   
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();   
            XmlPullParser parser = factory.newPullParser();   
            StringReader stringR = new StringReader(xmlStr);
            parser.setInput(stringR);   
               
            int eventType = parser.getEventType();   
            String speedLimit = "";
               
            while (eventType != XmlPullParser.END_DOCUMENT) {   
                String nodename = parser.getName();   
                switch (eventType) {   
                    case XmlPullParser.START_TAG:  
                    	// Matches an <i> element whose s1 attribute is net_speed_upload_limit and
                    	// takes its s2. If several match, the last one wins; if none match, the
                    	// result stays an empty string.
                    	if (nodename.equals("i") && parser.getAttributeValue(null, "s1").equals("net_speed_upload_limit")) {
                    		speedLimit = parser.getAttributeValue(null, "s2");
                    	}	
                        break;
                    case XmlPullParser.END_TAG:  
                        break;
                }
                eventType = parser.next();
            }
    		return speedLimit;
  
        } catch (XmlPullParserException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
		// Parse and I/O errors also return an empty string, so an empty result covers both a
		// missing limit and a failed parse.
		return "";
	}

}
