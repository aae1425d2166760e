/*
 * Plain Serializable holder of a draft's title, content, saved time and targetId; default Java
 * serialization writes each of these non-transient fields, so all four come back when the draft is
 * read in again.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

public class BADraft implements Serializable{
    private String title;
    private String content;
    /**
     * A long the caller supplies through setSavedTime; the class never sets it itself.
     */
    private long savedTime;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // Members the SDK's callers use beside the ones above.
    private String targetId;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
