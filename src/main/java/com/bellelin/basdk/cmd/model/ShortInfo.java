/*
 * Holds a short message's subject, content, date and sender as strings; nothing is parsed, so the
 * date stays in whatever text form the caller supplies.
 */
package com.bellelin.basdk.cmd.model;

public class ShortInfo {
    private String subject;
    private String content;
    private String date;
    private String sender;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
