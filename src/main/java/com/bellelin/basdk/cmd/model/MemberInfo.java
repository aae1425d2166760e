/*
 * Holds a member's nickname, avatar, signature, email, phone and remark as plain strings; the
 * accessors store and return values unchanged, with no trimming, validation or null checks.
 */
package com.bellelin.basdk.cmd.model;

public class MemberInfo {
    private String nickname;
    private String avatar;
    private String sign;
    private String email;
    private String tel;
    /**
     * The remark is the one field UserInfo lacks; the other five match it.
     */
    private String remark;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
