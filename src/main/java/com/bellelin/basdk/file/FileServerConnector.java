/*
 * Makes sure a sync client is connected to the file server, working out the server address only
 * when a connection is needed. The address comes from the first source that supplies one. First is
 * the "file_server" entry ("ip:port") of the server config JSON. Next is the login's
 * "fileserver_info" property. If the IP is still empty it falls back to the IM server IP, and if
 * the port is still 0 it falls back to port 6667. Without login info no connection is tried and
 * false is returned.
 */
package com.bellelin.basdk.file;

import android.text.TextUtils;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.friend.SyncClient;
import com.bellelin.basdk.util.BAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FileServerConnector {
    public static boolean ensureConnected(SyncClient socketClient) {
        if (!socketClient.isConnected()) {
            return tryConnect(socketClient);
        }
        return true;
    }

    private static boolean tryConnect(SyncClient socketClient) {
        // This check comes first because every later step reads the login info.
        if (BAIMManager.getInstance().getLoginInfo() == null) {
            return false;
        }
        BAServerInfo BAServerInfo = new BAServerInfo();

        JSONObject fileServer = BAUtils.getServerConfig();
        if (fileServer != null) {
            try {
                // A missing key throws JSONException and an empty value takes the same path, so
                // both fall through to the login property.
                String value = fileServer.getString("file_server");
                if (TextUtils.isEmpty(value)) {
                    applyFileServerInfo(BAServerInfo);
                } else {
                    // The config value must be "ip:port". A value with no colon makes arr[1] throw
                    // ArrayIndexOutOfBoundsException, and a non-numeric port throws
                    // NumberFormatException; neither is caught here.
                    String[] arr = value.split(":");
                    BAServerInfo.setIp(arr[0]);
                    BAServerInfo.setPort(Integer.valueOf(arr[1]));
                }

            } catch (JSONException e) {
                applyFileServerInfo(BAServerInfo);
            }
        } else {
            applyFileServerInfo(BAServerInfo);
        }

        // fall back to the IM server address and the default file server port
        if (TextUtils.isEmpty(BAServerInfo.getIp())) {
            BAServerInfo.setIp(BAIMManager.getInstance().getLoginInfo().getServerIp());
        }
        if (BAServerInfo.getPort() == 0) {
            BAServerInfo.setPort(6667);
        }

        return socketClient.connect(BAServerInfo);
    }

    private static void applyFileServerInfo(BAServerInfo BAServerInfo) {
        String fileServerInfo = BAIMManager.getInstance().getLoginInfo().getProperty("fileserver_info");
        if (!TextUtils.isEmpty(fileServerInfo)) {
            String imserverIp = BAIMManager.getInstance().getLoginInfo().getServerIp();
            String[] servers = fileServerInfo.split(";");
            String serverEntry = findServerEntry(imserverIp, servers);
            if (TextUtils.isEmpty(serverEntry)) {
                servers = servers[0].split(",");
                BAServerInfo.setIp(servers[0]);
                BAServerInfo.setPort(Integer.valueOf(servers[1]));
            } else {
                servers = serverEntry.split(",");
                BAServerInfo.setIp(servers[0]);
                BAServerInfo.setPort(Integer.valueOf(servers[1]));
            }
        }
    }

    /**
     * Returns the whole "ip,port" entry, or an empty string when none matches, which the caller
     * treats as no match.
     */
    private static String findServerEntry(String imserverIp, String[] servers) {
        for (String server : servers) {
            // The IP part of the entry must equal the IM server IP exactly.
            if (server.split(",")[0].equals(imserverIp)) {
                return server;
            }
        }
        return "";
    }
}
