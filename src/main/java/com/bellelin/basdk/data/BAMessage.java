/*
 * Holds the fields of one stored chat message in protected fields, which subclasses such as
 * BANormalMsg share, with plain getters and setters. The send-date accessor is the one place a
 * value is reshaped on the way out. The class is Serializable, so subclasses inherit that and
 * their own fields must be serializable too.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * Base of the stored chat messages.
 */
public class BAMessage implements Serializable {
    /**
     * These fields are protected, so subclasses read and write them directly, without going
     * through the setters.
     */
    protected String id;
    protected int type;
    protected String fromID;
    protected String fromName;
    protected String subject;
    protected String body;
    protected String contentType;
    /**
     * Kept in the stored unit; only getDate(true) rescales it.
     */
    protected long date;
    protected int status;
    protected int flag;
    protected int direction;
    protected String extData;
    protected String dataPath;
    protected String attachments;
    protected String msgExtType;
    protected String ssid;
    protected int isOpen;
    protected long openDate;
    protected int attachCount;
    protected int isadmin;

    public int getAttachCount() {
        return attachCount;
    }

    public String getAttachments() {
        return attachments;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDataPath() {
        return dataPath;
    }

    public int getDirection() {
        return direction;
    }

    public String getExtData() {
        return extData;
    }

    public int getFlag() {
        return flag;
    }

    public String getFromID() {
        return fromID;
    }

    public String getFromName() {
        return fromName;
    }

    public String getId() {
        return id;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public String getMsgExtType() {
        return msgExtType;
    }

    public String getSsid() {
        return ssid;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    /**
     * Stores the raw value. Passing an already displayed value here and then calling getDate(true)
     * would shrink it by another factor of 1000.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    public void setMsgExtType(String msgExtType) {
        this.msgExtType = msgExtType;
    }

    public void setOpenDate(long openDate) {
        this.openDate = openDate;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** msgExtType of a group notice shown as a message. */
    public static final String MSG_EXT_TYPE_NOTICE = "notice";

    /**
     * The send time as stored, in microseconds (as the server and the builders set it); the flag
     * asks for it as shown to the user, in milliseconds.
     */
    public Long getDate(boolean display) {
        // Integer division drops the remainder: a stored 1500999 gives 1500 for display and
        // 1500999 otherwise. The result is boxed in a Long.
        return display ? date / 1000 : date;
    }

    public Long getOpenDate(boolean display) {
        return openDate;
    }
}
