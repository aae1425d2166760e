/*
 * Pairs a title with its detail text as two plain strings, stored and returned unchanged, null
 * until set.
 */
package com.bellelin.basdk.cmd.model;

public class TitleInfo {
    private String title;
    private String detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
