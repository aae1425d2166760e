/*
 * Holds a group's sort order, level, description, title, ID, picture and note, plus sender ID,
 * sender name and message type that are only written through setters. Fields start as 0 or null
 * until set.
 */
package com.bellelin.basdk.cmd.model;

public class GroupParams {
    /**
     * sort and level are plain ints with no range check.
     */
    private int sort;
    private int level;
    private String desc;
    private String title;
    private String groupId;
    private String pic;
    private String note;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // Revoke data the handler sets beside what the request sends.
    private String fromId;
    private String fromName;
    private String msgType;

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
