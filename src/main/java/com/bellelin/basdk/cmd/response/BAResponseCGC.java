/*
 * Turns a collect-list response into BACollect objects. On success transResponse passes a callback
 * to ResponseParser, which calls parseXml with a stream and charset. parseXml walks the XML with a
 * pull parser, starting a new entry at each m element, filling its content from a d element, and
 * adding it to the list when m closes.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.util.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Response data parsing for the collect list
 */
public class BAResponseCGC extends ABSResponse {
    private ArrayList<BACollect> collects;

    public BAResponseCGC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        // Created before the result check, so getCollects returns an empty list, not null, when
        // the response reports an error.
        collects = new ArrayList<>();
        if (!isCorrect()) {
            return;
        }
        ResponseParser.parseResponse(response, new ResponseParser.XmlParser() {
            @Override
            public void parseXml(InputStream inputStream, String charset) throws XmlPullParserException, IOException {
                BAResponseCGC.this.parseXml(inputStream, charset);
            }
        });
    }

    /**
     * xml parsing logic
     **/
    private void parseXml(InputStream instream, String charset)
            throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        XmlPullParser xmlPullParser = factory.newPullParser();

        xmlPullParser.setInput(instream, charset);

        int event_type = xmlPullParser.getEventType();

        // Starts as a throwaway object so a d element before any m has somewhere to go; the first
        // m start tag replaces it.
        BACollect collect = new BACollect();

        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
                case XmlPullParser.START_DOCUMENT:
                // START_DOCUMENT falls through here; getName returns null then, and the null-safe
                // equalsIgnoreCase calls skip both branches.
                case XmlPullParser.START_TAG:
                    String pcName = xmlPullParser.getName();
                    // If you meet the key element, parse the corresponding attributes
                    if ("m".equalsIgnoreCase(pcName)) {
                        collect = new BACollect();
                        // Attributes s1 to s6 map to ID, sender ID, type, create date, title and
                        // source, and a missing one gives null; for example m with s1="7" and
                        // s5="Hi" yields ID "7" and title "Hi".
                        collect.setID(xmlPullParser.getAttributeValue(null, "s1"));
                        collect.setSenderID(xmlPullParser.getAttributeValue(null, "s2"));
                        collect.setType(xmlPullParser.getAttributeValue(null, "s3"));
                        collect.setCreateDate(xmlPullParser.getAttributeValue(null, "s4"));
                        collect.setTitle(xmlPullParser.getAttributeValue(null, "s5"));
                        collect.setSource(xmlPullParser.getAttributeValue(null, "s6"));
                    } else if ("d".equalsIgnoreCase(pcName)) {
                        // collect is null between an m end tag and the next m start tag, so a d
                        // element there is dropped; nextText reads the text and leaves the parser
                        // on the d end tag.
                        if (collect != null)
                            collect.setContent(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The closing name is matched case-sensitively, so only a lowercase m end tag
                    // adds the entry; clearing collect afterwards stops later d text from changing
                    // an entry already in the list.
                    if (xmlPullParser.getName().equals("m")) {
                        if (collects != null && collect != null) {
                            collects.add(collect);
                            collect = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            event_type = xmlPullParser.next();
        }
    }

    /**
     * Get the collect list
     */
    public ArrayList<BACollect> getCollects() {
        return collects;
    }
}
