/*
 * Holds one relations row: a user id linked to a parent id, with a type string for the kind of
 * parent, a sort index, a session id and three spare ext strings. All are plain fields, set and
 * read as given.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A row of the relations table: a user under a department, group or friend grouping.
 */
public class BARelation implements Serializable {
    private String parentID;
    private String userID;
    /**
     * Kept as a String, not an int, so values are stored exactly as given.
     */
    private String type;
    private String ssid;
    /**
     * An int that is 0 when never set.
     */
    private int index;
    private String extData;
    private String extData1;
    private String extData2;
    private String groupTitle;

    public String getExtData() {
        return extData;
    }

    public String getExtData1() {
        return extData1;
    }

    public String getExtData2() {
        return extData2;
    }

    public int getIndex() {
        return index;
    }

    public String getParentID() {
        return parentID;
    }

    public String getSsid() {
        return ssid;
    }

    public String getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public void setExtData2(String extData2) {
        this.extData2 = extData2;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
