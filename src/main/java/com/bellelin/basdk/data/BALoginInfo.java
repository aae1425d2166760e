package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellelin.basdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in session: what the login reply (8) carries, its props, the settings (114) and the
 * login data the client sent. Parcelable, since the SDK keeps it as a Base64 parcel.
 */
public class BALoginInfo implements Parcelable {
    /** No error. */
    public static final int DEFAULT_ERROR = -1;
    /** The login request could not be sent. */
    public static final int ERROR_SEND_FAILED = -2;
    /** Result codes of a failed login reply. */
    public static final int ERROR_INVALID_ACCOUNT = 1;
    public static final int ERROR_WRONG_PASSWORD = 2;
    public static final int IM_ERROR_USER_NAME_PASSWORD = 3;
    public static final int ERROR_VERIFY_FAILED = 4;
    public static final int PWD_IS_EXPIRED = 5;
    public static final int NEED_AUTH_BINIMOBILE = 6;
    public static final int BINDIMOBILE_NOTEXIST = 7;
    public static final int BINDIMOBILE_MORETHISONE_RELATED = 8;
    public static final int BINDIMOBILE_ISRELATED = 9;

    private String userID;
    private String loginName;
    private String userName;
    private String sessionID;
    private String serverID;
    private String serverName;
    private String ssid;
    private boolean admin;
    /** The server's time at login, in seconds. */
    private long loginTime;
    /** Local time less server time, in seconds. */
    private long timeDiff;
    private String content;
    private Map<String, String> props = new HashMap<String, String>();
    private Map<String, String> sysParams = new HashMap<String, String>();
    private int role;
    private String account;
    private String password;
    private String platform;
    private String clientVersion;
    private String serverIp;
    private int serverPort;
    private String domain;
    private String deviceId;

    public BALoginInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /** stime of the login reply: the login time, and the offset of the local clock to it. */
    public void setServerTime(String serverTime) {
        if (serverTime == null || serverTime.isEmpty()) {
            return;
        }
        loginTime = Long.parseLong(serverTime);
        timeDiff = System.currentTimeMillis() / 1000 - loginTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The login reply's props, keys lower-cased as the packet holds them. */
    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public String getProperty(String key) {
        return StringUtil.decode(props.get(key.toLowerCase()));
    }

    /** The settings of the settings reply (114), keys lower-cased as the packet holds them. */
    public void setSysParams(Map<String, String> sysParams) {
        this.sysParams = sysParams;
    }

    public Map<String, String> getSysParams() {
        return sysParams;
    }

    /** A setting, else the login prop of that name (the server gives some, like LicensePrompt, there). */
    public String getSysParam(String key) {
        String value = sysParams.get(key.toLowerCase());
        return value != null ? StringUtil.decode(value) : getProperty(key);
    }

    /** The token for the web server's requests, given by the login reply. */
    public String getAuthToken() {
        return getProperty("authtoken");
    }

    /** Whether the login reply asks the client to keep the org tree in sync. */
    public boolean syncOrg() {
        return "1".equals(getProperty("syncorg"));
    }

    public void setRole(int role) {
        this.role = role;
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

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    protected BALoginInfo(Parcel in) {
        String[] s = in.createStringArray();
        userID = s[0]; loginName = s[1]; userName = s[2]; sessionID = s[3]; serverID = s[4]; serverName = s[5];
        ssid = s[6]; content = s[7]; account = s[8]; password = s[9]; platform = s[10]; clientVersion = s[11];
        serverIp = s[12]; domain = s[13]; deviceId = s[14];
        admin = in.readInt() != 0;
        loginTime = in.readLong();
        timeDiff = in.readLong();
        role = in.readInt();
        serverPort = in.readInt();
        in.readMap(props, String.class.getClassLoader());
        in.readMap(sysParams, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{userID, loginName, userName, sessionID, serverID, serverName, ssid,
                content, account, password, platform, clientVersion, serverIp, domain, deviceId});
        dest.writeInt(admin ? 1 : 0);
        dest.writeLong(loginTime);
        dest.writeLong(timeDiff);
        dest.writeInt(role);
        dest.writeInt(serverPort);
        dest.writeMap(props);
        dest.writeMap(sysParams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BALoginInfo> CREATOR = new Creator<BALoginInfo>() {
        @Override
        public BALoginInfo createFromParcel(Parcel source) {
            return new BALoginInfo(source);
        }

        @Override
        public BALoginInfo[] newArray(int size) {
            return new BALoginInfo[size];
        }
    };
}
