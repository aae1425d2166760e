/*
 * A merge part of a message body, whose text is kept decoded and encoded again when written inside
 * a Merge tag.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

public class MergeElement extends BAMsgBodyPart {

    public MergeElement(String text) {
        this.text = TextUtil.decode(text);
    }

    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toXml() {
        return "<Merge>" + TextUtil.encode(this.text) + "</Merge>";
    }
}
