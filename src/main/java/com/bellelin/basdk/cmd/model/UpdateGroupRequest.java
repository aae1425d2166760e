/*
 * Holds a user's details for a group update (nickname, count, ordering, description, flag, note,
 * picture, tag and account ids) as strings for a handler to fill and a request class to read.
 * Every field starts null, and no setter checks or converts its value. Number-like fields such as
 * userCount and index therefore stay text.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class UpdateGroupRequest {
    private String userId;
    private String nickname;
    /**
     * Kept as text: a caller passing a count must format it as a string, and nothing here checks
     * that it is numeric.
     */
    private String userCount;
    private String index;
    private String desc;
    private String flag;
    private String note;
    private String pic;
    private String tag;
    /**
     * viAce is passed through unchanged, like the other fields.
     */
    private String viAce;
    private String accountId;
    private String sid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getViAce() {
        return viAce;
    }

    public void setViAce(String viAce) {
        this.viAce = viAce;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSid() {
        return sid;
    }
}
