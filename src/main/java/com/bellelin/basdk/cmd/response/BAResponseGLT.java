/*
 * Parses a group-list response into BAGroup objects. The list is created only after the result
 * check, so getGroupList returns null on an error result. On success ResponseParser hands a stream
 * and charset to the callback, and parseXml walks the XML: each g start tag begins a group filled
 * from its attributes, child s14, s15 and s16 elements add note, description and tag, and each g
 * end tag appends the group.
 */
package com.bellelin.basdk.cmd.response;

import android.text.TextUtils;

import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取群列表
 */
public class BAResponseGLT extends ABSResponse {
    private List<BAGroup> groups;

    /**
     * Log message flag
     */
    public static final String TAG = "BAResponseGLT";

    public BAResponseGLT(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
        groups = new ArrayList<>();
        ResponseParser.parseResponse(response, new ResponseParser.XmlParser() {
            @Override
            public void parseXml(InputStream inputStream, String charset) throws XmlPullParserException, IOException {
                BAResponseGLT.this.parseXml(inputStream, charset);
            }
        });
    }


    private void parseXml(InputStream instream, String charset)
            throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        XmlPullParser xmlPullParser = factory.newPullParser();

        xmlPullParser.setInput(instream, charset);

        int event_type = xmlPullParser.getEventType();

        // Null until the first g start tag, so s14, s15 or s16 elements before any group are
        // skipped by the null checks below.
        BAGroup group = null;

        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
                // Only START_TAG and END_TAG are handled; START_DOCUMENT goes to default, so
                // equalsIgnoreCase is never called on the null name getName gives there.
                case XmlPullParser.START_TAG:
                    String pcName = xmlPullParser.getName();

                    if (pcName.equalsIgnoreCase("g")) {
                        group = new BAGroup();
                        group.setID(xmlPullParser.getAttributeValue(null, "s1"));
                        group.setName(xmlPullParser.getAttributeValue(null, "s2"));
                        group.setOwnerID(xmlPullParser.getAttributeValue(null, "s4"));
                        group.setSsid(xmlPullParser.getAttributeValue(null, "s5"));
                        group.setOwnerName(xmlPullParser.getAttributeValue(null, "s6"));
                        group.setPic(xmlPullParser.getAttributeValue(null, "s7"));     // Background Map
                        // Each numeric attribute is applied only when present and made only of
                        // digits, so an absent value or one like -1 or 1.5 leaves the group's
                        // default; n3="12" sets an online count of 12, while n3="" is skipped.
                        String n3 = xmlPullParser.getAttributeValue(null, "n3");
                        if (!TextUtils.isEmpty(n3) && TextUtils.isDigitsOnly(n3)) {
                            // A digits-only value beyond int range, such as 9999999999, still
                            // reaches Integer.valueOf and throws NumberFormatException.
                            group.setOnlineCount(Integer.valueOf(n3));
                        }
                        String n10 = xmlPullParser.getAttributeValue(null, "n10");
                        if (!TextUtils.isEmpty(n10) && TextUtils.isDigitsOnly(n10)) {
                            group.setMemberCount(Integer.valueOf(n10));
                        }
                        String n11 = xmlPullParser.getAttributeValue(null, "n11");
                        if (!TextUtils.isEmpty(n11) && TextUtils.isDigitsOnly(n11)) {
                            group.setFlag(Integer.valueOf(n11));
                        }
                        String n12 = xmlPullParser.getAttributeValue(null, "n12");
                        if (!TextUtils.isEmpty(n12) && TextUtils.isDigitsOnly(n12)) {
                            group.setVerifyMode(Integer.valueOf(n12));
                        }
                        String n13 = xmlPullParser.getAttributeValue(null, "n13");
                        if (!TextUtils.isEmpty(n13) && TextUtils.isDigitsOnly(n13)) {
                            group.setIndex(Integer.valueOf(n13));      // index
                        }
                        // Stored as raw text; the date is not parsed.
                        group.setCreateDate(xmlPullParser.getAttributeValue(null, "s17"));
                        String n18 = xmlPullParser.getAttributeValue(null, "n18");
                        if (!TextUtils.isEmpty(n18) && TextUtils.isDigitsOnly(n18)) {
                            group.setNotifyType(Integer.valueOf(n18));
                        }

                    } else if (pcName.equalsIgnoreCase("s14")) {
                        // nextText returns the element's text and moves the parser to its end tag,
                        // so the next() call at the loop's end steps past it.
                        if (group != null)
                            group.setNote(xmlPullParser.nextText());
                    } else if (pcName.equalsIgnoreCase("s15")) {
                        if (group != null)
                            group.setDesc(xmlPullParser.nextText());
                    } else if (pcName.equalsIgnoreCase("s16")) {
                        if (group != null)
                            group.setTag(xmlPullParser.nextText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equalsIgnoreCase("g")) {
                        // group is not cleared after being added, so an s14, s15 or s16 element
                        // before the next g start tag still changes the object already in the
                        // list.
                        groups.add(group);
                    }
                    break;
                default:
                    break;
            }
            event_type = xmlPullParser.next();
        }
    }

    /**
     * Get a list of all groups
     */
    public List<BAGroup> getGroupList() {
        // Returns the list built by parseXml, or null if the response carried an error result.
        return groups;
    }

}
