/*
 * An @ part of a message body, whose text is kept decoded and encoded again when written inside an
 * at tag.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

public class AtElement extends BAMsgBodyPart {

    public AtElement(String text) {
        this.text = TextUtil.decode(text);
    }

    private String text;
    public String getText() {
        return text;
    }

    @Override
    public String toXml() {
        return "<at>" + TextUtil.encode(this.text) + "</at>";
    }

}
