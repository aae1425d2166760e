/*
 * Holds an extended entry's title, link, type, description and integer count, each set and read
 * through plain accessors with no checks.
 */
package com.bellelin.basdk.cmd.model;

/** 扩展信息的实体类
 */
public class ExtendedInfo {
    private String title;
    private String url;
    private String type;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Declared after its accessors but still an ordinary field; it reads as 0 until setCount is
     * called.
     */
    private int count;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
