/*
 * Builds a received message from a response, and separately parses an app descriptor from an XML
 * string. transResponse skips all work when isCorrect fails, leaving getMsg null. Otherwise it
 * fills the message from five positional params and several named properties. It then flattens the
 * receiver list into parallel comma-joined name and id strings and takes the response content as
 * the body. parseXml is static and has no link to the message state.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BANormalMsg;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseRCM extends ABSResponse {
	public static final String TAG = BAResponseRCM.class.getSimpleName();
	
	private static final String receiver = "Receive-Users";
	private static final String subject = "Subject";
	private static final String msgFlag = "MsgFlag";
	private static final String sendDate = "senddate";
	private static final String contentType = "Content-Type";
	private static final String msgType = "MsgType";
	private static final String dataPath = "DataPath";
	private static final String openDate = "opendate";
	private static final String msgExtType = "MsgExtType";
	private static final String extData = "ExtData";


	private BANormalMsg msg;
	
	public BAResponseRCM(BAResponse response) {
		super(response);
	}
	
	@Override
	protected void transResponse(BAResponse response) {
		if (!isCorrect()){
			return;
		}
		
		msg = new BANormalMsg();
		
		msg.setId(response.getParam(0));
		// Status is fixed at 4 for every message built here.
		msg.setStatus(4);
		msg.setFromID(response.getParam(1));
		msg.setSsid(response.getParam(2));
		msg.setFromName(response.getParam(3));
		// Param 4 and the MsgFlag property must be decimal integers, or Integer.valueOf throws
		// NumberFormatException out of this method.
		msg.setIsOpen(Integer.valueOf(response.getParam(4)));
		
		msg.setContentType(response.getProp(contentType));
		msg.setDate(response.getPropToLong(sendDate));
		msg.setSubject(response.getProp(subject));
		msg.setType(response.getPropToInt(msgType));
		msg.setFlag(Integer.valueOf(response.getProp(msgFlag)));
		msg.setMsgExtType(response.getProp(msgExtType));
		msg.setOpenDate(response.getPropToLong(openDate));
		msg.setExtData(response.getProp(extData));
		
		StringBuffer nameBuffer = new StringBuffer();
		StringBuffer idBuffer = new StringBuffer();
		
		// The receiver list is "name;id" entries joined by "|". Example: "Ann;11|Bob" gives names
		// "Ann,Bob" and ids "11,", because the separator is added to both buffers even when an
		// entry has no id. An empty property splits to one empty entry, so both strings come out
		// empty.
		String [] receArr = response.getProp(receiver).split("\\|");
		int  receArrLength = receArr.length;
		
		String[] receDetail;
		String name;
		for(int i = 0; i < receArrLength; i++){
			name = receArr[i];
			receDetail = name.split(";");
			nameBuffer.append(receDetail[0]);
			
			if(receDetail.length == 2){
				idBuffer.append(name.split(";")[1]);
			}
			
			// No separator goes after the last entry, so n entries give exactly n-1 commas in each
			// buffer.
			if(i != receArrLength - 1){
				nameBuffer.append(",");
				idBuffer.append(",");
			}
		}
		
		
		msg.setReceiverNames(nameBuffer.toString());
		msg.setToID(idBuffer.toString());
		
		msg.setDataPath(response.getProp(dataPath));
		msg.setBody(response.getContent());
	}

	public BANormalMsg getMsg() {
		return msg;
	}
	
	/**
	 * Walks the XML and acts only on start tags. Each recognised child tag's text (read with
	 * nextText) goes into one field of the current app. A later "app_data" tag replaces the app
	 * built so far, so only the last one is returned. The result is null when no "app_data" tag
	 * appears or when a parse or read error is caught and printed.
	 */
	public static BAApp parseXml(String xml) {
		BAApp baApp = null;
		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));
			
			int eventType = xmlPullParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlPullParser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
                    if (nodeName.equals("app_data")) {
                    	baApp = new BAApp();
					} else if(nodeName.equals("app_name")) {
						baApp.setAppName(xmlPullParser.nextText());
					}  else if(nodeName.equals("app_code")) {
						baApp.setAppDesc(xmlPullParser.nextText());
					} else if(nodeName.equals("url_mobile")) {
						baApp.setPackageName(xmlPullParser.nextText());
					} else if(nodeName.equals("target_type")) {
						// "target_type" must hold an integer, or Integer.valueOf throws.
						baApp.setAppStatus(Integer.valueOf(xmlPullParser.nextText()));
					} else if(nodeName.equals("desc")) {
						baApp.setAppCategory(xmlPullParser.nextText());
					} else if(nodeName.equals("icon")) {
						baApp.setIconUrl(xmlPullParser.nextText());
					} else if(nodeName.equals("title")) {
						baApp.setDownloadUrl(xmlPullParser.nextText());
					} else if(nodeName.equals("ext")) {
						baApp.setAppExtra(xmlPullParser.nextText());
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			return baApp;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
