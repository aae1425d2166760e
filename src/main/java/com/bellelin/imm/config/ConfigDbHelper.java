/*
 * Creates and upgrades a local SQLite database with three tables: servers keyed by domain and
 * address, accounts keyed by username and domain, and per-account text sizes keyed by username and
 * domain. The nested classes hold the table and column names, plus the column arrays other code
 * passes as query projections. Because each table has a composite primary key, a replace with the
 * same key overwrites the earlier row.
 */
package com.bellelin.imm.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ConfigDbHelper extends SQLiteOpenHelper {

    public ConfigDbHelper(Context context) {
        // The application context keeps the helper from holding an Activity. Version 3 is the
        // number that onUpgrade compares against.
        super(context.getApplicationContext(), "com_bellelin_im5_configDB.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createServerTableSql());
        db.execSQL(createAccountTableSql());
        db.execSQL(createTextSizeTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from before version 3 drops all three tables. Errors such as a missing table
        // are ignored so that the tables are still recreated.
        if (oldVersion < 3)
            try {
                db.execSQL("DROP TABLE " + ServerTable.TABLE_NAME);
                db.execSQL("DROP TABLE " + AccountTable.TABLE_NAME);
                db.execSQL("DROP TABLE " + TextSizeTable.TABLE_NAME);
            } catch (Exception e) {
            }
        // Every CREATE uses IF NOT EXISTS, so this works both after the drops and over tables that
        // already exist.
        onCreate(db);
    }

    private String createServerTableSql() {
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append("CREATE TABLE IF NOT EXISTS ").append(ServerTable.TABLE_NAME).append("(");
        sqlSb.append(ServerTable.DOMAIN).append(" TEXT,");
        sqlSb.append(ServerTable.ADDRESS).append(" TEXT,");
        sqlSb.append(ServerTable.PORT).append(" INTEGER,");
        sqlSb.append("primary key (");
        sqlSb.append(ServerTable.DOMAIN).append(",");
        sqlSb.append(ServerTable.ADDRESS).append(")");
        sqlSb.append(")");
        return sqlSb.toString();
    }

    private String createAccountTableSql() {
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append("CREATE TABLE IF NOT EXISTS ").append(AccountTable.TABLE_NAME).append("(");
        sqlSb.append(AccountTable.USERNAME).append(" TEXT,");
        sqlSb.append(AccountTable.PASSWORD).append(" TEXT,");
        sqlSb.append(AccountTable.DOMAIN).append(" TEXT,");
        sqlSb.append("primary key(");
        sqlSb.append(AccountTable.USERNAME).append(",");
        sqlSb.append(AccountTable.DOMAIN).append(")");
        sqlSb.append(")");
        return sqlSb.toString();
    }

    private String createTextSizeTableSql() {
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append("CREATE TABLE IF NOT EXISTS ").append(TextSizeTable.TABLE_NAME).append("(");
        // The _ID column from BaseColumns is a plain INTEGER here. It is not part of the key and
        // not in COLUMNS.
        sqlSb.append(TextSizeTable._ID).append(" INTEGER,");
        sqlSb.append(TextSizeTable.USERNAME).append(" TEXT,");
        sqlSb.append(TextSizeTable.DOMAIN).append(" TEXT,");
        sqlSb.append(TextSizeTable.TEXTSIZE).append(" INTEGER,");
        sqlSb.append("primary key (");
        sqlSb.append(TextSizeTable.USERNAME).append(",");
        sqlSb.append(TextSizeTable.DOMAIN).append(")");
        sqlSb.append(")");
        return sqlSb.toString();
    }

    /**
     * Holds the server table's name and columns; rows are unique per domain and address pair.
     */
    public static class ServerTable {

        public static final String TABLE_NAME = "b$b";
        public static final String DOMAIN = "DOMAIN";
        public static final String ADDRESS = "ADDRESS";
        public static final String PORT = "PORT";
        public static final String[] COLUMNS = new String[]{DOMAIN, ADDRESS, PORT};
    }

    /**
     * Holds the account table's name and columns; a second save for the same username and domain
     * replaces the stored password.
     */
    public static class AccountTable {

        public static final String TABLE_NAME = "b$c";
        public static final String USERNAME = "USERNAME";
        public static final String PASSWORD = "PASSWORD";
        public static final String DOMAIN = "DOMAIN";
        public static final String[] COLUMNS = new String[]{USERNAME, PASSWORD, DOMAIN};
    }

    /**
     * Holds the text-size table's name and columns; there is one size per username and domain
     * pair.
     */
    public static final class TextSizeTable implements BaseColumns {

        public static final String TABLE_NAME = "b$a";
        public static final String USERNAME = "USERNAME";
        public static final String DOMAIN = "DOMAIN";
        public static final String TEXTSIZE = "TEXTSIZE";
        public static final String[] COLUMNS = new String[]{USERNAME, DOMAIN, TEXTSIZE};
    }
}
