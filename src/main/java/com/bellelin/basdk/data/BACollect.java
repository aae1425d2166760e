/*
 * Holds one collected message as nine text fields and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens all the fields into a single string array in a fixed order,
 * and the Parcel constructor reads them back by index. The two orders must match exactly, so a
 * field added to one must go at the same position in the other. Android rebuilds single instances
 * and arrays from a parcel through CREATOR.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collected (favourite) message.
 */
public class BACollect implements Parcelable {
    private String ID;
    private String senderID;
    private String sendName;
    private String type;
    private String createDate;
    private String title;
    private String source;
    private String contentType;
    private String content;

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getID() {
        return ID;
    }

    public String getSendName() {
        return sendName;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getSource() {
        return source;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BACollect() {
    }

    protected BACollect(Parcel in) {
        String[] s = in.createStringArray();
        // The indexes mirror the order in writeToParcel; for example, s[5] is title because title
        // is the sixth element written.
        ID = s[0]; senderID = s[1]; sendName = s[2]; type = s[3]; createDate = s[4]; title = s[5]; source = s[6];
        contentType = s[7]; content = s[8];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null entries and come back as null.
        dest.writeStringArray(new String[]{ID, senderID, sendName, type, createDate, title, source, contentType, content});
    }

    public static final Creator<BACollect> CREATOR = new Creator<BACollect>() {
        @Override
        public BACollect createFromParcel(Parcel source) {
            return new BACollect(source);
        }

        @Override
        public BACollect[] newArray(int size) {
            return new BACollect[size];
        }
    };
}
