package com.bellelin.basdk.databases;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the sync ids of the data the server syncs (type 1 the org tree, 2 the org users), per
 * tenant and user, outside the user's database so that they can be reset before a login.
 */
public class BADatabaseManager {

    private static final BADatabaseManager instance = new BADatabaseManager();
    private SharedPreferences prefs;

    public static BADatabaseManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("basdk_sync", Context.MODE_PRIVATE);
    }

    /** The last sync id saved, "0" (sync all) when none is. */
    public String getSyncId(String ssid, String userId, int type) {
        return prefs.getString(key(ssid, userId, type), "0");
    }

    public void saveSyncId(String ssid, String userId, int type, String syncId) {
        prefs.edit().putString(key(ssid, userId, type), syncId).apply();
    }

    /** Sets the sync id back (to "0": the next sync fetches all data again). */
    public void resetDatabase(String ssid, String userId, int type, String syncId) {
        saveSyncId(ssid, userId, type, syncId);
    }

    private static String key(String ssid, String userId, int type) {
        return ssid + "_" + userId + "_" + type;
    }
}
