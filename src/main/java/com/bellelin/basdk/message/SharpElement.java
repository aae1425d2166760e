/*
 * A # part of a message body, whose text is kept decoded and encoded again when written inside a
 * sharp tag.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

public class SharpElement extends BAMsgBodyPart {

    public SharpElement(String text) {
        this.text = TextUtil.decode(text);
    }

    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toXml() {
        return "<sharp>" + TextUtil.encode(this.text) + "</sharp>";
    }
}
