/*
 * Each field is stored and returned unchanged, so the caller supplies every value in its final
 * form. Values that the login request reads have getters; the client details from imgVersion down
 * have only setters. clientVer is the one int field and reads 0 when unset, while each String
 * field reads null.
 */
package com.bellelin.basdk.cmd.model;

/**
 * The login request's (8) data, under the names the request writes them: the account, its
 * (already encoded) password as the token, the device and the status to log in with.
 */
public class LoginCmdBuilder {
    /**
     * ssid, tenantId, userId and sessionId have getters but no setters in this class.
     */
    private String ssid;
    private String tenantId;
    private String deviceId;
    private String userId;
    private String accountId;
    private String sessionId;
    /**
     * No encoding happens here: setToken stores its argument as is, so callers must pass the
     * already encoded password.
     */
    private String token;
    private String appId;
    private String userDevice;
    /**
     * opType and opData are set and read as a pair of plain strings with no check that one comes
     * with the other.
     */
    private String opType;
    private String opData;
    /**
     * The sms code is stored as given; an empty or null value is not rejected here.
     */
    private String smsCode;
    private String pushId;
    /** Client data the request does not carry. */
    private String imgVersion;
    /**
     * ar, lang, vr and mac, like imgVersion, are only written through their setters.
     */
    private String ar;
    private String lang;
    /**
     * An int, so it reads 0, not null, when setClientVer is never called.
     */
    private int clientVer;
    private String vr;
    private String mac;

    public String getSsid() {
        return ssid;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(String userDevice) {
        this.userDevice = userDevice;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getOpData() {
        return opData;
    }

    public void setOpData(String opData) {
        this.opData = opData;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setImgVersion(String imgVersion) {
        this.imgVersion = imgVersion;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setClientVer(int clientVer) {
        this.clientVer = clientVer;
    }

    public void setVr(String vr) {
        this.vr = vr;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
