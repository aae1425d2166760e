/*
 * Reads a role access-control XML string into a few numeric settings. parse walks the pull-parser
 * events, and for each element named "i" it takes attribute s1 as the key and s2 as the value.
 * Only digit-only values for four known keys are stored, and the getters expose them afterwards.
 * Settings that are not found keep their defaults: 0, or -1 for the file send limit.
 */
package com.bellelin.imm.config;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AclXmlParser {

    private int clientFlag;
    private int userInfoEditAce;
    private int userInfoShowAce;
    private int msgAce;
    private long fileSendLimit = -1;

    public void parse(String xml, int flag) throws XmlPullParserException, IOException {
        // Stored before parsing, so getClientFlag returns it even if parse throws.
        this.clientFlag = flag;
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("i")) {
                        String key = parser.getAttributeValue(null, "s1");
                        String value = parser.getAttributeValue(null, "s2");
                        // The digit check rejects signs and decimal points, so negative or
                        // fractional values are ignored.
                        if (TextUtils.isDigitsOnly(value)) {
                            try {
                                // Keys not listed here are skipped. A key that appears more than
                                // once keeps its last value.
                                if (key.equals("attach_size_limit")) {
                                    fileSendLimit = Long.valueOf(value);
                                } else if (key.equals("msg_ace")) {
                                    msgAce = Integer.valueOf(value);
                                } else if (key.equals("profile_edit")) {
                                    userInfoEditAce = Integer.valueOf(value);
                                } else if (key.equals("profile_view")) {
                                    userInfoShowAce = Integer.valueOf(value);
                                }
                            } catch (NumberFormatException e) {
                                // Empty or out-of-range values are skipped as well.
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            // Advances to the next event; reaching END_DOCUMENT ends the loop.
            event = parser.next();
        }
    }

    public int getClientFlag() {
        return clientFlag;
    }

    public long getFileSendLimit() {
        return fileSendLimit;
    }

    public int getMsgAce() {
        return msgAce;
    }

    public int getUserInfoEditAce() {
        return userInfoEditAce;
    }

    public int getUserInfoShowAce() {
        return userInfoShowAce;
    }
}
