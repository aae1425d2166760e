/*
 * Collects the data of a command sent to a session: device and receive list types, subject, extra
 * data, content and the users it concerns. The list of users is held by reference, and the two int
 * fields default to 0 rather than null when their setters are never called.
 */
package com.bellelin.basdk.cmd.model;

import com.bellelin.basdk.data.BAUser;

import java.util.List;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AvCmdParams {
    /**
     * An int, so it reads 0 when never set, unlike the String fields, which read null.
     */
    private int deviceType;
    private int receiveListType;
    private String subject;
    private String extData;
    private String sessionId;
    private String content;
    /**
     * setUsers stores the caller's list itself, not a copy, so later changes to that list show
     * through getUsers.
     */
    private List<BAUser> users;
    /**
     * userId, ssid, platform, token and contentType have getters but no setters in this class.
     */
    private String userId;
    private String ssid;
    private String platform;
    private String token;
    private String contentType;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setReceiveListType(int receiveListType) {
        this.receiveListType = receiveListType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<BAUser> getUsers() {
        return users;
    }

    public void setUsers(List<BAUser> users) {
        this.users = users;
    }

    public String getUserId() {
        return userId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getToken() {
        return token;
    }

    public String getContentType() {
        return contentType;
    }
}
