package com.bellelin.basdk.message;

/**
 * BTF custom-data component: keeps the XML it was read from and writes it back unchanged.
 */
public class CustomDataElement extends BAMsgBodyPart {

    private final String xml;

    public CustomDataElement(String xml) {
        this.xml = xml;
    }

    @Override
    public String toXml() {
        return xml;
    }
}
