/*
 * Keeps app settings in a process-wide singleton. Sound, vibrate and earphone are stored as rows
 * of the provider's Config table, with a CONFIG_NAME and a CONFIG_VALUES of 1 or 0; notification,
 * preview and online flags live only in memory. load reads every row, fills the flags and block
 * lists, and inserts any of the three stored settings that has no row yet. Their setters write the
 * row back through the context that load saved, so load must run before them. release drops the
 * block lists and the singleton, and the next getInstance starts over from defaults.
 */
package com.bellelin.basdk.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellelin.basdk.databases.BAProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * APP参数管理器
 */
public class SettingsStore {

    /**
     * Built eagerly; getInstance rebuilds it only after release has set it to null.
     */
    private static SettingsStore instance = new SettingsStore();
    private boolean earphoneConnected = false;
    private boolean notifyEnabled = true;
    private boolean sound = true;
    private boolean vibrate = true;
    private boolean earphone = false;
    private boolean showPreview = true;
    private boolean pcOnline = false;
    private boolean offlinePush = false;
    /**
     * One entry per blackUser row; duplicate rows give duplicate entries.
     */
    private List<String> blackUsers = new ArrayList<>();
    private List<String> blackGroups = new ArrayList<>();
    /**
     * Application context saved by load and used by the setters that write rows.
     */
    private Context context;

    private SettingsStore() {
    }

    public boolean getEarphoneConnected() {
        return earphoneConnected;
    }

    public void setEarphoneConnected(boolean earphoneConnected) {
        this.earphoneConnected = earphoneConnected;
    }

    public boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public static SettingsStore getInstance() {
        // A store made here has default flags, empty lists and no context, so load must run again
        // before setEarphone, setSound or setVibrate.
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public void release() {
        blackUsers.clear();
        blackGroups.clear();
        // Callers still holding this object keep its flags and context; only later getInstance
        // calls get a new store.
        instance = null;
    }

    public void reset() {
        // Same effect as release.
        release();
    }

    public void load(Context context) {
        // The context is saved before the query, so it is set even when the cursor is null and the
        // method returns early.
        this.context = context.getApplicationContext();
        Cursor cursor = context.getContentResolver().query(BAProvider.Config.contentUri, BAProvider.Config.columns,
                null, null, null);
        if (cursor == null)
            return;
        boolean earphoneExists = false;
        boolean soundExists = false;
        boolean vibrateExists = false;
        // moveToFirst is false on an empty result, so the loop is skipped and all three defaults
        // get inserted.
        boolean flag = cursor.moveToFirst();
        while (flag) {
            String name = cursor.getString(cursor.getColumnIndex("CONFIG_NAME"));
            String value = cursor.getString(cursor.getColumnIndex("CONFIG_VALUES"));
            // Only the value 1 counts as on for the three flags, and names not listed are ignored.
            // Block entries go into lists that load does not clear, so a second load adds them
            // again.
            switch (name) {
                case "sound":
                    sound = value.equals("1");
                    soundExists = true;
                    break;
                case "vibrate":
                    vibrate = value.equals("1");
                    vibrateExists = true;
                    break;
                case "earphone":
                    earphone = value.equals("1");
                    earphoneExists = true;
                    break;
                case "blackUser":
                    blackUsers.add(value);
                    break;
                case "blackGroup":
                    blackGroups.add(value);
                    break;
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        // A missing row is inserted with the current value: on an empty table that is earphone 0,
        // sound 1 and vibrate 1.
        if (!earphoneExists) {
            String val = earphone ? "1" : "0";
            ContentValues values = new ContentValues();
            values.put("CONFIG_NAME", "earphone");
            values.put("CONFIG_VALUES", val);
            context.getContentResolver().insert(BAProvider.Config.contentUri, values);
        }
        if (!soundExists) {
            String val = sound ? "1" : "0";
            ContentValues values = new ContentValues();
            values.put("CONFIG_NAME", "sound");
            values.put("CONFIG_VALUES", val);
            context.getContentResolver().insert(BAProvider.Config.contentUri, values);
        }
        if (!vibrateExists) {
            String val = vibrate ? "1" : "0";
            ContentValues values = new ContentValues();
            values.put("CONFIG_NAME", "vibrate");
            values.put("CONFIG_VALUES", val);
            context.getContentResolver().insert(BAProvider.Config.contentUri, values);
        }
    }

    public boolean getEarphone() {
        return earphone;
    }

    public void setEarphone(boolean earphone) {
        // Memory changes first, then the row named earphone is updated; with no such row the
        // update changes nothing.
        this.earphone = earphone;
        String val = earphone ? "1" : "0";
        String[] args = {"earphone"};
        ContentValues values = new ContentValues();
        values.put("CONFIG_VALUES", val);
        context.getContentResolver().update(BAProvider.Config.contentUri, values, "CONFIG_NAME=?", args);
    }

    public boolean getSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
        String val = sound ? "1" : "0";
        String[] args = {"sound"};
        ContentValues values = new ContentValues();
        values.put("CONFIG_VALUES", val);
        context.getContentResolver().update(BAProvider.Config.contentUri, values, "CONFIG_NAME=?", args);
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        String val = vibrate ? "1" : "0";
        String[] args = {"vibrate"};
        ContentValues values = new ContentValues();
        values.put("CONFIG_VALUES", val);
        context.getContentResolver().update(BAProvider.Config.contentUri, values, "CONFIG_NAME=?", args);
    }

    public boolean getShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        // Memory only, like the PC-online and offline-push flags.
        this.showPreview = showPreview;
    }

    /** Whether the user is also online on a PC, and whether offline push is on, as 8xx tells. */
    public boolean isPcOnline() {
        return pcOnline;
    }

    public boolean isOfflinePush() {
        return offlinePush;
    }

    public void setPcOnline(boolean pcOnline) {
        this.pcOnline = pcOnline;
    }

    public void setOfflinePush(boolean offlinePush) {
        this.offlinePush = offlinePush;
    }
}
