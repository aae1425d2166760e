/*
 * Parses a user-detail notification: params 0 to 2 give org type, flag and sync ID. Only when
 * IsChange is "1" is the XML body walked for u elements, each becoming a BAUser appended to
 * userList in document order. Attributes s1 to s21 map onto user fields, a nested s6 element
 * supplies the note, and the s20 online code is reduced to a single status.
 */
package com.bellelin.basdk.cmd.response;

import android.text.TextUtils;

import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAResponseNTE_GOUI extends BAResponseBaseNte {

	public static final String TAG = "BAResponseNTE_GOUI";

	public BAResponseNTE_GOUI(BAResponse response) {
		super(response);
	}

	private List<BAUser> userList;
	private String orgType;
	private String flag;
	private String syncId;

	@Override
	protected void transResponse(BAResponse response) {
		super.transResponse(response);

		// userList is created before the IsChange check, so an unchanged notification yields an
		// empty list rather than null.
		userList = new ArrayList<>();
		orgType = response.getParam(0);
		flag = response.getParam(1);
		syncId = response.getParam(2);

		if (!response.getProp("IsChange").equals("1"))
			return;

		// The callback forwards whatever stream ResponseParser supplies to parseXml on this
		// instance, so the results land in userList.
		ResponseParser.parseResponse(response,
				new ResponseParser.XmlParser() {
					@Override
					public void parseXml(InputStream inputStream, String encode)
							throws XmlPullParserException, IOException {
						BAResponseNTE_GOUI.this.parseXml(inputStream, encode);
					}
				});
	}

	private void parseXml(InputStream inputStream, String encode)
			throws XmlPullParserException, IOException {
		XmlPullParser pullParser = XmlPullParserFactory.newInstance()
				.newPullParser();
		pullParser.setInput(inputStream, "UTF8");
		int eventType = pullParser.getEventType();

		// user holds the most recent u element. It is added to the list only at its end tag, after
		// any s6 child has set the note.
		BAUser user = null;
		String text = "";
		String[] items = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tag = pullParser.getName();
				if (tag == null) {
					break;
				}
				if (tag.equalsIgnoreCase("u")) {
					user = new BAUser();
					user.setID(pullParser.getAttributeValue(null, "s1"));
					user.setName(pullParser.getAttributeValue(null, "s2"));

					user.setSex(pullParser.getAttributeValue(null, "s3"));

					user.setPic(pullParser.getAttributeValue(null, "s5"));

					user.setMobile(pullParser.getAttributeValue(null, "s7"));

					user.setOfficePhone(pullParser.getAttributeValue(null, "s8"));

					user.setEmail(pullParser.getAttributeValue(null, "s9"));

					user.setBirthday(pullParser.getAttributeValue(null, "s10"));

					user.setAddress(pullParser.getAttributeValue(null, "s11"));

					user.setJob(pullParser.getAttributeValue(null, "s12"));

					user.setHomePhone(pullParser.getAttributeValue(null, "s13"));

					user.setFax(pullParser.getAttributeValue(null, "s14"));

					user.setPostCode(pullParser.getAttributeValue(null, "s15"));

					text = pullParser.getAttributeValue(null, "s16");

					user.setExtData(pullParser.getAttributeValue(null, "s21"));

					if (!TextUtils.isEmpty(text)) {
						user.setUpdateTime(Long.valueOf(text));
					}
					// A missing or empty s17 leaves the user type at 0.
					if (!TextUtils.isEmpty(pullParser.getAttributeValue(null,
							"s17"))) {
						user.setUserType(Integer.valueOf(pullParser.getAttributeValue(
								null, "s17")));
					} else {
						user.setUserType(0);
					}
					user.setNickName(pullParser.getAttributeValue(null, "s19"));
					if (!TextUtils.isEmpty(pullParser.getAttributeValue(null,
							"s20"))) {
						// s20的值有两种形式，一种是单个值，一种是10;20;30这种形式，这里取其中不为0的最小值
						String onlineType = pullParser.getAttributeValue(null,
								"s20");
						items = onlineType.split(";");
						// Any non-numeric part, single or in a list, raises NumberFormatException
						// here, and the catch sets status 0 instead of failing the parse.
						try {
							int iLenth = items.length;
							if (iLenth == 1) {
								user.setStatus(Integer.valueOf(onlineType));
							} else {
								// Starting from the first item, a zero minimum is replaced by the
								// next code, and a nonzero one only by a smaller nonzero code. For
								// 0;20;10 the minimum goes 0, 20, 10; for 30;0;10 it goes 30, then
								// 10; and 0;0 stays 0.
								int minCode = Integer.valueOf(items[0]);
								for (int i = 0; i < iLenth; i++) {
									Integer code = Integer.valueOf(items[i]);
									if (minCode == 0) {
										minCode = code;
									} else {
										if (code != 0
												&& minCode > code.intValue()) {
											minCode = code;
										}
									}
								}
								user.setStatus(minCode);
							}
						} catch (Exception e) {
							user.setStatus(0);
						}
					} else {
						user.setStatus(0);
					}
				} else if (tag.equalsIgnoreCase("s6") && user != null) {
					// nextText leaves the parser on the s6 end tag, so the following next() moves
					// past it and that tag never reaches the END_TAG case.
					user.setNote(pullParser.nextText());
				}// user tag

				break;
			case XmlPullParser.END_TAG:
				tag = pullParser.getName();
				if (tag == null) {
					break;
				}
				if (tag.equalsIgnoreCase("u")) {
					// Each closing u adds the current user; users are collected with no link to
					// any enclosing element.
					userList.add(user);
				}

				break;
			default:
				break;
			}
			eventType = pullParser.next();
		}

	}

	public List<BAUser> getUserList() {
		return userList;
	}

	public String getOrgType() {
		return orgType;
	}

	public String getFlag() {
		return flag;
	}

	public String getSyncId() {
		return syncId;
	}
}
