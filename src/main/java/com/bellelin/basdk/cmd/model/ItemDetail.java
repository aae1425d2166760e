/*
 * Holds an item's title, link, type and remark; each is set and read through plain accessors and
 * stays null until assigned.
 */
package com.bellelin.basdk.cmd.model;

public class ItemDetail {
    private String title;
    private String url;
    private String type;
    private String remark;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
