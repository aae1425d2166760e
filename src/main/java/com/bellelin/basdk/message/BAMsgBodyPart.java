package com.bellelin.basdk.message;

/**
 * A component of a BTF message body; each writes itself as its XML element.
 */
public abstract class BAMsgBodyPart {

    public abstract String toXml();
}
