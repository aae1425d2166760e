/*
 * Holds a user's nickname, avatar, signature, email and phone as plain strings, stored and
 * returned unchanged; MemberInfo has these same five fields plus a remark.
 */
package com.bellelin.basdk.cmd.model;

public class UserInfo {
    private String nickname;
    private String avatar;
    private String sign;
    private String email;
    private String tel;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
