/*
 * A file part of a message body, holding name, size, storage host, type and content. Name and
 * content are kept decoded and encoded again on output, while the other values are written as they
 * are.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

public class FileElement extends BAMsgBodyPart {

    public FileElement(String name, long size, int type, String content, String fshost) {
        this.type = type;
        this.name = TextUtil.decode(name);
        this.fshost = fshost;
        this.size = size;
        this.content = TextUtil.decode(content);
    }

    private String name;
    private String fshost;
    private int type;
    private long size;
    private String content;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getFshost() {
        return fshost;
    }

    public long getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toXml() {
        String encodedName = TextUtil.encode(name);
        // Attributes go out in the order name, size, fshost, type, which BtfMessage.parse relies
        // on because it reads them by position.
        String xml = "<File name=\"" + encodedName + "\" ";
        xml += ("size=\"" + this.size + "\" ");
        xml += ("fshost=\"" + this.fshost + "\" ");
        xml += ("type=\"" + this.type + "\">");
        xml += TextUtil.encode(this.content);
        xml += ("</File>");
        return xml;
    }

}
