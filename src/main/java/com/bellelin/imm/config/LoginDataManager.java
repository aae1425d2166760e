/*
 * Keeps saved servers, accounts and per-account text size in the ConfigDbHelper database, keyed by
 * the current account and domain read from ImConfig. init must run after ImConfig is attached: it
 * opens the database once, builds the current user's server info from ImConfig, and loads the
 * server list and the text size. saveAll upserts the current server and account rows and creates a
 * text-size row of 0 when none exists. setTextSize changes only memory until saveTextSize writes
 * it. Every database method returns early until init has opened the database.
 */
package com.bellelin.imm.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bellelin.imm.data.BALoginServerInfo;
import com.bellelin.imm.data.BALoginUserInfo;

import java.util.ArrayList;
import java.util.List;

public class LoginDataManager {

    private SQLiteDatabase database;
    private List<BALoginServerInfo> serverInfos;
    private BALoginUserInfo userInfo;
    private ConfigDbHelper dbHelper;
    private Context context;
    private static LoginDataManager instance;
    private boolean dbReady;

    private int textSize;

    private LoginDataManager() {

    }

    /**
     * Created on the first call.
     */
    public static LoginDataManager getInstance() {
        if (instance == null) {
            instance = new LoginDataManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The helper and database are opened only on the first init; later calls reuse them but
        // still reset the lists and reload.
        if (dbHelper == null) {
            dbHelper = new ConfigDbHelper(this.context);
            database = dbHelper.getWritableDatabase();
            dbReady = true;
        }
        // A fresh list on each init, so reloading does not duplicate servers.
        serverInfos = new ArrayList<>();
        userInfo = new BALoginUserInfo();
        userInfo.setUserName(ImConfig.getInstance().getAccount());
        userInfo.setLoginServerInfo(new BALoginServerInfo(ImConfig.getInstance().getDomain(), ImConfig.getInstance().getAddress(), ImConfig.getInstance().getPort()));//登录的服务器和用户名应该对应
        loadAll();
    }

    private void loadAll() {
        loadServers();
        loadTextSize();
    }

    private void loadTextSize() {
        if (!dbReady) {
            return;
        }
        // Without an account and domain the query has no key, so the current textSize is kept.
        if (TextUtils.isEmpty(ImConfig.getInstance().getAccount()) || TextUtils.isEmpty(ImConfig.getInstance().getDomain())) {
            return;
        }
        Cursor cursor = database.query(
                ConfigDbHelper.TextSizeTable.TABLE_NAME,
                ConfigDbHelper.TextSizeTable.COLUMNS,
                ConfigDbHelper.AccountTable.USERNAME + "=?"
                        + " AND "
                        + ConfigDbHelper.AccountTable.DOMAIN + "=?",
                new String[]{ImConfig.getInstance().getAccount(), ImConfig.getInstance().getDomain()},
                null,
                null,
                null
        );
        // When no row exists, textSize keeps its previous value (0 at first).
        if (cursor.moveToFirst()) {
            textSize = cursor.getInt(cursor.getColumnIndex(ConfigDbHelper.TextSizeTable.TEXTSIZE));
        }
        cursor.close();
    }

    private void loadServers() {
        if (!dbReady) {
            return;
        }
        Cursor cursor = database.query(
                ConfigDbHelper.ServerTable.TABLE_NAME,
                ConfigDbHelper.ServerTable.COLUMNS,
                null,
                null,
                null,
                null,
                null
        );

        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            BALoginServerInfo serverInfo = new BALoginServerInfo();
            // The stored domain goes into the ssid field and the address into the ip field.
            serverInfo.setSsid(cursor.getString(cursor.getColumnIndex(ConfigDbHelper.ServerTable.DOMAIN)));
            serverInfo.setIp(cursor.getString(cursor.getColumnIndex(ConfigDbHelper.ServerTable.ADDRESS)));
            serverInfo.setPort(cursor.getInt(cursor.getColumnIndex(ConfigDbHelper.ServerTable.PORT)));
            serverInfos.add(serverInfo);
        }
        cursor.close();
    }

    public void saveAll() {
        if (!dbReady) {
            return;
        }
        ContentValues serverValues = new ContentValues();
        serverValues.put(ConfigDbHelper.ServerTable.DOMAIN, ImConfig.getInstance().getDomain());
        serverValues.put(ConfigDbHelper.ServerTable.ADDRESS, ImConfig.getInstance().getAddress());
        serverValues.put(ConfigDbHelper.ServerTable.PORT, ImConfig.getInstance().getPort());
        // replace overwrites any row with the same domain and address.
        database.replace(ConfigDbHelper.ServerTable.TABLE_NAME, null, serverValues);

        ContentValues accountValues = new ContentValues();
        accountValues.put(ConfigDbHelper.AccountTable.DOMAIN, ImConfig.getInstance().getDomain());
        accountValues.put(ConfigDbHelper.AccountTable.USERNAME, ImConfig.getInstance().getAccount());
        accountValues.put(ConfigDbHelper.AccountTable.PASSWORD, ImConfig.getInstance().getPassword());
        // Overwrites the row with the same username and domain, including its password.
        database.replace(ConfigDbHelper.AccountTable.TABLE_NAME, null, accountValues);

        Cursor cursor = database.query(
                ConfigDbHelper.TextSizeTable.TABLE_NAME,
                ConfigDbHelper.TextSizeTable.COLUMNS,
                ConfigDbHelper.AccountTable.USERNAME + "=?"
                        + " AND "
                        + ConfigDbHelper.AccountTable.DOMAIN + "=?",
                new String[]{ImConfig.getInstance().getAccount(), ImConfig.getInstance().getDomain()},
                null,
                null,
                null
        );
        // Creates a row of 0 only when none exists; an existing size is left as it is.
        if (cursor == null || cursor.getCount() == 0) {
            textSize = 0;
            saveTextSize();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void saveTextSize() {
        if (!dbReady) {
            return;
        }
        ContentValues textSizeValue = new ContentValues();
        textSizeValue.put(ConfigDbHelper.TextSizeTable.DOMAIN, ImConfig.getInstance().getDomain());
        textSizeValue.put(ConfigDbHelper.TextSizeTable.USERNAME, ImConfig.getInstance().getAccount());
        textSizeValue.put(ConfigDbHelper.TextSizeTable.TEXTSIZE, textSize);
        // replace keeps one row per account and domain.
        database.replace(ConfigDbHelper.TextSizeTable.TABLE_NAME, null, textSizeValue);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        // Changes memory only; call saveTextSize to store it.
        this.textSize = textSize;
    }

}
