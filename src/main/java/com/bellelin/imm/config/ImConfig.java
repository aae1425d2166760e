/*
 * Holds the process-wide login and session settings in one eagerly created singleton and mirrors
 * them to a private SharedPreferences file. attach stores the application context and loads the
 * saved values; until it runs, saving and loading do nothing. After login, loadFromSdk copies
 * identity, server and permission data from the SDK login info, parses the role ACL XML with
 * AclXmlParser, and saves the result. The setters for account, password and server change only
 * memory until the next save. clear empties the session fields and saves, keeping account, server,
 * ACL and extra values.
 */
package com.bellelin.imm.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;

import org.json.JSONObject;

public class ImConfig {

    private static ImConfig INSTANCE = new ImConfig();

    private Context context;

    private String account;

    private String password;

    private String domain;

    private String address;

    private int port;


    //----------------from sdk------------------

    private String dbName;

    private String userName;

    private String userId;

    private String scName;

    private String ssid;

    private String token;

    private String webServer;

    //----------------acl------------------

    private int clientFlag;

    private int userInfoEditAce;

    private int userInfoShowAce;

    private int msgAce;

    /**
     * -1 when no limit was read.
     */
    private long fileSendLimit;

    //----------------extras------------------

    private boolean videoUse;

    /**
     * Kept in memory only; it is never saved or loaded.
     */
    private String extra;

    private String upic;

    private String pushId;

    private int serverType;

    /**
     * Set only when the SDK server config is present, and not saved.
     */
    private String serverTypeText;


    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * An empty or non-digit flag becomes 0.
     */
    private void parseRoleAcl(String xml, String clientFlag) {


        int iClientFlag = 0;
        if (!TextUtils.isEmpty(clientFlag) && TextUtils.isDigitsOnly(clientFlag)) {
            iClientFlag = Integer.valueOf(clientFlag);
        }

        AclXmlParser aclXmlParser = new AclXmlParser();
        // Any exception is only logged. Values read before the failure are still copied below, and
        // the rest keep the parser defaults (0, or -1 for the limit).
        try {
            aclXmlParser.parse(xml, iClientFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.clientFlag = aclXmlParser.getClientFlag();
        this.userInfoEditAce = aclXmlParser.getUserInfoEditAce();
        this.userInfoShowAce = aclXmlParser.getUserInfoShowAce();
        this.msgAce = aclXmlParser.getMsgAce();
        this.fileSendLimit = aclXmlParser.getFileSendLimit();
    }

    public static ImConfig getInstance() {
        return INSTANCE;
    }

    private ImConfig() {
    }

    public void loadFromSdk() {
        // Without login info nothing is changed and nothing is saved.
        if (BAIMManager.getInstance().getLoginInfo() == null) {
            return;
        }
        this.userId = BAIMManager.getInstance().getLoginInfo().getUserID();
        String loginName = BAIMManager.getInstance().getLoginInfo().getLoginName();
        this.token = BAIMManager.getInstance().getLoginInfo().getAuthToken();
        this.ssid = BAIMManager.getInstance().getLoginInfo().getSsid();
        JSONObject jsonObject = BAUtils.getServerConfig();
        // When a server config exists, the web server comes from BAUtils; otherwise it comes from
        // the login property.
        if(jsonObject!=null){
            this.serverTypeText =  jsonObject.optString("server_type");
            this.webServer = BAUtils.getWebServerUrl();
        }else{
            this.webServer = BAIMManager.getInstance().getLoginInfo().getProperty("webserver");
        }
        this.scName = BAIMManager.getInstance().getLoginInfo().getProperty("SCName");
        this.dbName = BAUtils.getDbName(userId, loginName, ssid);
        this.userName = BAIMManager.getInstance().getLoginInfo().getUserName();
        // True only for "1", compared without case.
        this.videoUse = "1".equalsIgnoreCase(BAIMManager.getInstance().getLoginInfo().getProperty("video_use"));

        this.upic = BAIMManager.getInstance().getLoginInfo().getProperty("upic");
        String serverTypeStr = BAIMManager.getInstance().getLoginInfo().getProperty("VerType");
        // A missing or non-digit VerType keeps the previous serverType.
        if (!TextUtils.isEmpty(serverTypeStr) && TextUtils.isDigitsOnly(serverTypeStr)) {
            this.serverType = Integer.valueOf(serverTypeStr);
        }
        parseRoleAcl(BAIMManager.getInstance().getLoginInfo().getProperty("roleacexml"), BAIMManager.getInstance().getLoginInfo().getProperty("cflag"));
        // Saves right away so that the next process start can rebuild the session through
        // loadFromPrefs.
        saveToPrefs();
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext();
        loadFromPrefs();
    }

    /**
     * Account, password, server, ACL values, videoUse, serverType, upic and pushId are not reset.
     */
    public void clear() {
        this.dbName = "";
        this.userName = "";
        this.userId = "";
        this.scName = "";
        this.ssid = "";
        this.token = "";
        this.webServer = "";
        saveToPrefs();
    }

    public void saveToPrefs() {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_bellelin_im5", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString("ACCOUNT", account);
        editor.putString("PASSWORD", password);
        // An empty domain or address and a zero port are not written, so earlier saved values
        // survive.
        if (!TextUtils.isEmpty(domain)) {
            editor.putString("DOMAIN", domain);
        }
        if (!TextUtils.isEmpty(address)) {
            editor.putString("ADDRESS", address);
        }
        if (port != 0) {
            editor.putInt("PORT", port);
        }
        editor.putString("DBNAME", dbName);
        editor.putString("USERNAME", userName);
        editor.putString("USERID", userId);
        editor.putString("SCNAME", scName);
        editor.putString("SSID", ssid);
        editor.putString("TOKEN", token);
        editor.putString("WEBSERVER", webServer);
        editor.putInt("CLIENTFLAG", clientFlag);
        editor.putLong("FILESENDLIMIT", fileSendLimit);
        editor.putInt("USERINFOEDITACE", userInfoEditAce);
        editor.putInt("USERINFOSHOWACE", userInfoShowAce);
        editor.putInt("MSGACE", msgAce);
        editor.putBoolean("VIDEOUSE", videoUse);
        editor.putInt("SERVERTYPE", serverType);
        editor.putString("UPIC", upic);
        editor.putString("PUSHID", pushId);
        // apply writes to disk in the background and does not report errors.
        editor.apply();
    }

    public void loadFromPrefs() {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_bellelin_im5", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        account = sharedPreferences.getString("ACCOUNT", "");
        password = sharedPreferences.getString("PASSWORD", "");
        // Domain, address and port fall back to values from string resources when nothing is
        // saved.
        domain = sharedPreferences.getString("DOMAIN", context.getString(R.string.im_default_domain));
        address = sharedPreferences.getString("ADDRESS", context.getString(R.string.im_default_address));
        String portStr = context.getString(R.string.im_default_port);
        int defaultPort = 0;
        // The default port is used only if the resource is digits only; otherwise it is 0.
        if (!TextUtils.isEmpty(portStr) && TextUtils.isDigitsOnly(portStr)) {
            defaultPort = Integer.valueOf(portStr);
        }
        port = sharedPreferences.getInt("PORT", defaultPort);
        dbName = sharedPreferences.getString("DBNAME", "");
        userName = sharedPreferences.getString("USERNAME", "");
        userId = sharedPreferences.getString("USERID", "");
        scName = sharedPreferences.getString("SCNAME", "");
        ssid = sharedPreferences.getString("SSID", "");
        token = sharedPreferences.getString("TOKEN", "");
        webServer = sharedPreferences.getString("WEBSERVER", "");
        clientFlag = sharedPreferences.getInt("CLIENTFLAG", 0);
        userInfoEditAce = sharedPreferences.getInt("USERINFOEDITACE", 0);
        userInfoShowAce = sharedPreferences.getInt("USERINFOSHOWACE", 0);
        msgAce = sharedPreferences.getInt("MSGACE", 0);
        // -1 matches AclXmlParser's default for no limit.
        fileSendLimit = sharedPreferences.getLong("FILESENDLIMIT", -1);
        videoUse = sharedPreferences.getBoolean("VIDEOUSE", false);
        // Defaults to 1 when nothing is saved.
        serverType = sharedPreferences.getInt("SERVERTYPE", 1);
        upic = sharedPreferences.getString("UPIC", "");
        pushId = sharedPreferences.getString("PUSHID", "");
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public int getClientFlag() {
        return clientFlag;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDomain() {
        return domain;
    }

    public long getFileSendLimit() {
        return fileSendLimit;
    }

    public boolean isVideoUse() {
        return videoUse;
    }

    public int getMsgAce() {
        return msgAce;
    }

    public String getPassword() {
        return password;
    }

    public String getUpic() {
        return upic;
    }

    public int getPort() {
        return port;
    }

    public String getScName() {
        return scName;
    }

    public int getServerType() {
        return serverType;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserInfoEditAce() {
        return userInfoEditAce;
    }

    public int getUserInfoShowAce() {
        return userInfoShowAce;
    }

    public String getUserName() {
        return userName;
    }

    public String getWebServer() {
        return webServer;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
