/*
 * Holds a message body as an ordered list of parts and converts it to and from BTF XML. toXml
 * wraps each part's own XML in a BTF tag, in list order. The string constructor runs a pull parser
 * over the input and appends one part per recognised tag, matching names without regard to case.
 * An app card is built across several tags: an app tag, or a Text or Merge tag that has child
 * tags, starts a pending AppElement; title, desc, icon and url fill it, and ext appends it. Parse
 * errors are printed, and the parts read before the error stay in the list.
 */
package com.bellelin.basdk.message;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * BTF 消息体
 *
 */
public class BtfMessage extends BAMsgBodyPart {

    /**
     * Insertion order is output order; getElements hands out this same list, so changes made
     * through it show up in toXml.
     */
    private List<BAMsgBodyPart> elements = new LinkedList<BAMsgBodyPart>();

    public BtfMessage() {

    }

    public List<BAMsgBodyPart> getElements() {
        return elements;
    }

    public BtfMessage(String xml) {
        try {
            parse(xml);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加消息组件
     *
     * @param element 消息组件对象
     */
    public void addElement(BAMsgBodyPart element) {
        this.elements.add(element);
    }

    /**
     * 转换为 xml 格式的 BTF 消息体
     *
     * @return xml 格式的 BTF 消息体
     */
    @Override
    public String toXml() {
        // An empty list gives an empty BTF tag pair.
        String content = "<BTF>";
        for (BAMsgBodyPart element : elements) {
            content += element.toXml();
        }
        return content + "</BTF>";
    }

    /**
     * 解析xml格式的BTF消息体
     *
     * @param xml xml格式的BTF消息体
     * @return 始终为 false
     * @throws XmlPullParserException xml解析异常
     * @throws java.io.IOException    输入输出异常
     */
    private boolean parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();
        // The app card being filled; it lives across loop passes so that tags after app can set
        // its fields.
        AppElement appElem = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String root = parser.getName();
                    //文件组件
                    if (root.equalsIgnoreCase("File")) {
                        // Attributes are read by position, so the File tag must list name, size,
                        // fshost and type in that order, as FileElement.toXml writes them.
                        String name = parser.getAttributeValue(0);
                        String size = parser.getAttributeValue(1);
                        String fshost = parser.getAttributeValue(2);
                        String type = parser.getAttributeValue(3);
                        String content = parser.nextText();
                        // Size is parsed as a long, so files over 2 GB keep their size;
                        // non-numeric text throws NumberFormatException, which the constructor
                        // does not catch.
                        FileElement fileElem = new FileElement(name, Long.parseLong(size), Integer.valueOf(type), content, fshost);
                        elements.add(fileElem);
                        //文本组件
                    } else if (root.equalsIgnoreCase("Text")) {
                        // The code attribute is read before nextText moves the parser; it is null
                        // when absent.
                        String code = parser.getAttributeValue("", "code");
                        // The Text tag's depth, so the catch can tell a move into a child tag from
                        // other failures.
                        int depth = parser.getDepth();
                        try {
                            // nextText throws when the element holds a child tag instead of plain
                            // text.
                            String content = parser.nextText();
                            TextElement textElem = new TextElement(content);
                            elements.add(textElem);
                        } catch (Exception e) {
                            // Only a child tag, handled next, starts an app block; a malformed
                            // body still ends the parse.
                            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getName() == null || parser.getDepth() <= depth) {
                                throw e;
                            }
                            // The child tags become an app card carrying this Text tag's code,
                            // e.g. a Text with code x holding title through ext yields one
                            // AppElement with code x.
                            appElem = new AppElement();
                            appElem.setCode(code);
                            // continue skips parser.next(), so the child start tag the parser now
                            // sits on, such as title, is handled in the next pass.
                            eventType = parser.getEventType();
                            continue;
                        }
                        //原文组件
                    } else if (root.equalsIgnoreCase("original")) {
                        OriginalElement originalElem = new OriginalElement(parser.nextText());
                        elements.add(originalElem);
                        //@ 组件
                    } else if (root.equalsIgnoreCase("at")) {
                        AtElement atElem = new AtElement(parser.nextText());
                        elements.add(atElem);
                        //# 组件
                    } else if (root.equalsIgnoreCase("sharp")) {
                        SharpElement sharpElem = new SharpElement(parser.nextText());
                        elements.add(sharpElem);
                        // 位置消息
                    } else if (root.equalsIgnoreCase("Location")) {
                        LocationElement locationELem = new LocationElement(parser.nextText());
                        elements.add(locationELem);
                        //自定义消息
                    } else if (root.equalsIgnoreCase("custom_data")) {
                        // Gets the whole input string, not this tag's text; the loop then goes on
                        // into the tag's children.
                        CustomDataElement customDataElement = new CustomDataElement(xml);
                        elements.add(customDataElement);
                    } else if (root.equalsIgnoreCase("app")) {
                        appElem = new AppElement();
                        String code = parser.getAttributeValue("", "code");
                        appElem.setCode(code);
                    } else if (root.equalsIgnoreCase("title")) {
                        // Card fields outside an open card are dropped.
                        if (appElem != null)
                            appElem.setTitle(parser.nextText());
                    } else if (root.equalsIgnoreCase("desc")) {
                        if (appElem != null)
                            appElem.setDesc(parser.nextText());
                    } else if (root.equalsIgnoreCase("icon")) {
                        if (appElem != null)
                            appElem.setIcon(parser.nextText());
                    } else if (root.equalsIgnoreCase("url")) {
                        if (appElem != null)
                            appElem.setUrl(parser.nextText());
                    } else if (root.equalsIgnoreCase("ext")) {
                        if (appElem != null) {
                            appElem.setExt(parser.nextText());
                            // ext closes the card: a card whose ext never arrives is not added.
                            elements.add(appElem);
                        }
                    } else if (root.equalsIgnoreCase("Merge")) {
                        String code = parser.getAttributeValue("", "code");
                        int depth = parser.getDepth();
                        try {
                            String content = parser.nextText();
                            MergeElement mergeElement = new MergeElement(content);
                            elements.add(mergeElement);
                        } catch (Exception e) {
                            // Only a child tag, handled next, starts an app block; a malformed
                            // body still ends the parse.
                            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getName() == null || parser.getDepth() <= depth) {
                                throw e;
                            }
                            // Same card start as for a Text tag with children, using the Merge
                            // tag's code.
                            appElem = new AppElement();
                            appElem.setCode(code);
                            eventType = parser.getEventType();
                            continue;
                        }
                    }
                    break;
                // End tags and all other events need no work; the loop just advances.
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return false;
    }
}
