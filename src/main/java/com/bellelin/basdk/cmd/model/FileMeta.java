/*
 * Holds a file's name, its time as a long and a description through plain accessors, plus a link
 * read through getUrl; time reads as 0 until setTime is called.
 */
package com.bellelin.basdk.cmd.model;

public class FileMeta {
    private String name;
    private long time;
    private String url;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
