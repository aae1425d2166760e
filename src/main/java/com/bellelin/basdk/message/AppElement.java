/*
 * Holds the fields of an app card and writes them as one encoded, semicolon-joined string inside
 * an app tag.
 */
package com.bellelin.basdk.message;

import com.bellelin.basdk.util.TextUtil;

public class AppElement extends BAMsgBodyPart {

    private String code;
    private String title;
    private String desc;
    private String icon;
    private String url;
    private String ext;
    private String content;

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String toDelimited() {
        // Order is title;desc;icon;url;ext;code, e.g. T;D;I;U;E;C, and an unset field is written
        // as the text null by string concatenation.
        return this.title + ";" + this.desc
                + ";" + this.icon + ";" + this.url
                + ";" + this.ext + ";" + this.code;
    }

    @Override
    public String toXml() {
        // content is only filled here, as a copy of the joined string.
        this.content = toDelimited();
        return "<app>" + TextUtil.encode(this.content) + "</app>";
    }
}
