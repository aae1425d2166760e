/*
 * Holds an item's type, id, source and content, which are set through setters, together with the
 * user, ssid and platform, which have only getters in this class.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class FourFieldParams {
    private String type;
    private String id;
    private String source;
    private String content;
    private String user;
    private String ssid;
    private String platform;

    /**
     * No check is made on type, so any string, including null, is stored.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser() {
        return user;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPlatform() {
        return platform;
    }
}
