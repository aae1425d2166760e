package com.bellelin.basdk.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Opens one user's database (named by the caller) and creates the tables that {@link BAProvider}
 * declares: each one's columns, with _id the primary key. Where a table lists _id among its
 * columns, the SDK stores the entity's own id there (message GUIDs, user and group ids), so it is
 * a text key; elsewhere it is the integer row id.
 */
public class BADatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    /**
     * Columns that hold numbers (times, types, states, counts, indexes), 0 until set (a new
     * session is unpinned: TOP 0); the others hold text.
     */
    private static final List<String> NUMERIC_COLUMNS = Arrays.asList("STATUS", "DATE", "TYPE", "ITEMINDEX", "FLAG",
            "OPENDATE", "ISOPEN", "DIRECTION", "USERCOUNT", "SIZE", "MSGTYPE", "MEMBERCOUNT", "VISITERACE",
            "USERSTATUS", "LEVEL", "BIRTHDAY", "TOP", "COUNT", "SHOWINCHATLIST", "STATE", "OPERDATE");

    public BADatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, BAProvider.Mails.tableName, BAProvider.Mails.columns);
        createTable(db, BAProvider.Messages.tableName, BAProvider.Messages.columns);
        createTable(db, BAProvider.Files.tableName, BAProvider.Files.columns);
        createTable(db, BAProvider.Sessions.tableName, BAProvider.Sessions.columns);
        createTable(db, BAProvider.Users.tableName, BAProvider.Users.columns);
        createTable(db, BAProvider.Categories.tableName, BAProvider.Categories.columns);
        createTable(db, BAProvider.UserRelations.tableName, BAProvider.UserRelations.columns);
        createTable(db, BAProvider.Config.tableName, BAProvider.Config.columns);
        createTable(db, BAProvider.Groups.tableName, BAProvider.Groups.columns);
        createTable(db, BAProvider.Organizations.tableName, BAProvider.Organizations.columns);
        createTable(db, BAProvider.Notices.tableName, BAProvider.Notices.columns);
        createTable(db, BAProvider.ChatMessages.tableName, BAProvider.ChatMessages.columns);
        createTable(db, BAProvider.Invites.tableName, BAProvider.Invites.columns);
        createTable(db, BAProvider.Apps.tableName, BAProvider.Apps.columns);
    }

    private void createTable(SQLiteDatabase db, String table, String[] columns) {
        String key = Arrays.asList(columns).contains("_id") ? "TEXT" : "INTEGER";
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id " + key + " PRIMARY KEY");
        for (String column : columns) {
            if (!column.equals("_id")) {
                sql.append(", \"").append(column).append("\" ")
                        .append(NUMERIC_COLUMNS.contains(column) ? "INTEGER DEFAULT 0" : "TEXT");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
