/*
 * A location part of a message body, whose text is kept decoded and encoded again when written
 * inside a Location tag.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

public class LocationElement extends BAMsgBodyPart {

    public LocationElement(String text) {
        this.text = TextUtil.decode(text);
    }

    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toXml() {
        return "<Location>" + TextUtil.encode(this.text) + "</Location>";
    }
}
