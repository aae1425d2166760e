/*
 * Holds the values a login request is built from. The app fills it through setters whose names
 * often differ from the fields and getters they feed, and other code reads it back through the
 * getters, with isValid as the check that the minimum is present. Two setters each store a pair in
 * one call: the password with ar, and the extra with vr.
 */
package com.bellelin.basdk.data;

import android.text.TextUtils;

/**
 * What the app hands to a login: the server, the account and the client it logs in from.
 */
public class BALoginParams {
    private String serverIp;
    private int serverPort;
    private String domain;
    private String account;
    private String password;
    /** How the password is given (the app's password type). */
    private int ar;
    private int platform;
    private int clientVer;
    private int status;
    /** The SMS extra and its type. */
    private String extra;
    /**
     * Written only by setExtra, together with extra, so the two change as a pair.
     */
    private int vr;
    private String pushId;
    private String version;
    private String deviceId;
    private int loginType;
    private String lang;
    private int imgVersion;
    private String mac;

    /** A login needs a server and an account. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so an unset or blank host or account fails.
        // The port must be above zero, so the unset default of 0 also fails: host "a", account
        // "b", port 0 gives false.
        return !TextUtils.isEmpty(serverIp) && serverPort > 0 && !TextUtils.isEmpty(account);
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Feeds serverIp, which getServerIp reads back; the text is stored as given, with no parsing
     * of a port out of it.
     */
    public void setAddress(String address) {
        this.serverIp = address;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Feeds serverPort; isValid rejects zero or a negative value.
     */
    public void setPort(int port) {
        this.serverPort = port;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * This is the only place ar is written, so the password and its type always change together.
     */
    public void setPassword(String password, int type) {
        this.password = password;
        this.ar = type;
    }

    public int getAr() {
        return ar;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Stored as platform and read back by getPlatform.
     */
    public void setDeviceType(int deviceType) {
        this.platform = deviceType;
    }

    public int getClientVer() {
        return clientVer;
    }

    /**
     * Stored as clientVer and read back by getClientVer.
     */
    public void setClientType(int clientType) {
        this.clientVer = clientType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stored as status and read back by getStatus.
     */
    public void setLoginStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra, int type) {
        this.extra = extra;
        this.vr = type;
    }

    public int getVr() {
        return vr;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Stored as loginType and read back by getLoginType.
     */
    public void setLoginMode(int loginMode) {
        this.loginType = loginMode;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Stored as lang and read back by getLang.
     */
    public void setLanguage(String language) {
        this.lang = language;
    }

    public int getImgVersion() {
        return imgVersion;
    }

    public String getMac() {
        return mac;
    }
}
