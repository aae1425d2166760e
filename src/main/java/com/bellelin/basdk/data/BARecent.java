/*
 * Holds one row of the recent-session list: the session's id, name and type, its last time and
 * content, a pin value, a draft with its status and time, and an ext string. All are plain fields,
 * set and read as given.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * An entry of the recent-session list.
 */
public class BARecent implements Serializable {
    private String ID;
    private String name;
    private int type;
    private long date;
    /**
     * Stored as a long and 0 when never set; nothing here treats it as a flag.
     */
    private long top;
    private String content;
    /**
     * The draft text, draftStatus and draftTime each have their own setter. A caller that updates
     * a draft must set all three itself, because nothing here keeps them in step.
     */
    private String draft;
    private int draftStatus;
    private long draftTime;
    private String ext;

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public String getDraft() {
        return draft;
    }

    public int getDraftStatus() {
        return draftStatus;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public String getExt() {
        return ext;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public long getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setDraftStatus(int draftStatus) {
        this.draftStatus = draftStatus;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTop(long top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }
}
