/*
 * Exposes a set of SQLite tables to other components through content URIs. Each table gets a
 * directory URI and a row URI ending in a numeric id, and resolveUri turns the matched code into a
 * table name plus, for rows, a WHERE clause on the id column. The database file is chosen by the
 * static name passed to setDbName, and every operation calls ensureDatabase first to open or
 * switch the helper. If no name has been set, query and insert return null and delete and update
 * return -1. The nested table classes hold each table name, content URI and column list.
 */
package com.bellelin.basdk.databases;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * onCreate only builds the URI matcher. The database helper is created lazily by the first
 * operation after setDbName has supplied a name, and it is replaced whenever that name changes.
 */
public class BAProvider extends ContentProvider {

    /**
     * Result of resolveUri: the target table and, for row URIs, a selection that pins the row id.
     * The projection field is assigned null but is never read by query.
     */
    private class UriInfo {
        public String table;
        public String selection;
        public String projection[];
    }

    /**
     * Opened for currentDbName. It is closed and replaced by ensureDatabase when the static dbName
     * moves to another value.
     */
    private BADatabaseHelper helper;
    /**
     * Static and rebuilt by every onCreate. getType and resolveUri rely on onCreate having run
     * first.
     */
    private static UriMatcher uriMatcher;
    /**
     * Set to the package name plus ".provider" in registerUris. Each table class builds its
     * contentUri from this value when that class is first initialized.
     */
    public static String authority;

    /**
     * Static, so one setDbName call selects the database for every instance of this provider in
     * the process.
     */
    private static String dbName;
    /**
     * Name the current helper was opened for. ensureDatabase compares it to dbName to detect a
     * switch.
     */
    private String currentDbName = null;

    /**
     * Takes effect lazily: the next provider operation sees the new name, closes the old helper
     * and opens one for the new file.
     */
    public static void setDbName(String _dbName) {
        dbName = _dbName;
    }

    /**
     * Each table gets a directory code n and a row code n*100+1; for example Groups uses 9 for its
     * table and 901 for "table/#". Setting authority before touching any table class means their
     * static contentUri fields are built with the real authority.
     */
    private void registerUris() {
        authority = this.getContext().getPackageName() + ".provider";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, Mails.tableName, 1);
        uriMatcher.addURI(authority, Mails.tableName + "/#", 101);
        uriMatcher.addURI(authority, Messages.tableName, 2);
        uriMatcher.addURI(authority, Messages.tableName + "/#", 201);
        uriMatcher.addURI(authority, Files.tableName, 3);
        uriMatcher.addURI(authority, Files.tableName + "/#", 301);
        uriMatcher.addURI(authority, Users.tableName, 5);
        uriMatcher.addURI(authority, Users.tableName + "/#", 501);
        uriMatcher.addURI(authority, Categories.tableName, 6);
        uriMatcher.addURI(authority, Categories.tableName + "/#", 601);
        uriMatcher.addURI(authority, UserRelations.tableName, 7);
        uriMatcher.addURI(authority, UserRelations.tableName + "/#", 701);
        uriMatcher.addURI(authority, Groups.tableName, 9);
        uriMatcher.addURI(authority, Groups.tableName + "/#", 901);
        uriMatcher.addURI(authority, Organizations.tableName, 10);
        uriMatcher.addURI(authority, Organizations.tableName + "/#", 1001);
        uriMatcher.addURI(authority, Sessions.tableName, 4);
        uriMatcher.addURI(authority, Sessions.tableName + "/#", 401);
        uriMatcher.addURI(authority, Config.tableName, 8);
        uriMatcher.addURI(authority, Config.tableName + "/#", 801);
        uriMatcher.addURI(authority, Notices.tableName, 11);
        uriMatcher.addURI(authority, Notices.tableName + "/#", 1101);
        uriMatcher.addURI(authority, ChatMessages.tableName, 12);
        uriMatcher.addURI(authority, ChatMessages.tableName + "/#", 1201);
        uriMatcher.addURI(authority, Invites.tableName, 13);
        uriMatcher.addURI(authority, Invites.tableName + "/#", 1301);
        uriMatcher.addURI(authority, Apps.tableName, 14);
        uriMatcher.addURI(authority, Apps.tableName + "/#", 1401);
    }

    @Override
    public boolean onCreate() {
        // Registration must come first, because getType and resolveUri use uriMatcher and the
        // table classes read authority when they load.
        registerUris();
        return true;
    }

    /**
     * Returns false only when no name has been set. Otherwise it guarantees that helper is opened
     * for the current dbName.
     */
    private boolean ensureDatabase() {
        if (TextUtils.isEmpty(dbName)) {
            return false;
        }

        // A new name closes the previous helper before its replacement is built, so two helpers
        // are never left open for different files.
        if (!dbName.equals(currentDbName)) {
            currentDbName = dbName;

            if (helper != null) {
                helper.close();
            }

            helper = new BADatabaseHelper(this.getContext(), currentDbName);
        }

        if (helper == null) {
            helper = new BADatabaseHelper(this.getContext(), currentDbName);
        }

        return true;
    }

    /**
     * Null means no database name is set. Callers turn this into a null or -1 result.
     */
    private SQLiteDatabase getReadDatabase() {
        if (!ensureDatabase()) {
            return null;
        }

        return helper.getReadableDatabase();
    }

    private SQLiteDatabase getWriteDatabase() {
        if (!ensureDatabase()) {
            return null;
        }

        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        UriInfo uriInfo = resolveUri(uri);
        if (uriInfo == null) {
            return null;
        }

        // For a row URI such as "BAProvider$o/7", the builder ANDs "_id=7" with the caller's
        // selection, so the caller can only narrow the row restriction.
        if (!TextUtils.isEmpty(uriInfo.selection)) {
            queryBuilder.appendWhere(uriInfo.selection);
        }

        if (!TextUtils.isEmpty(uriInfo.table)) {
            queryBuilder.setTables(uriInfo.table);
        }

        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        if (db == null) {
            return null;
        }

        // The query runs inside a transaction that is marked successful and ended before the
        // cursor is returned.
        db.beginTransaction();
        try {
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Registers the cursor against the request URI so notifyChange calls from insert, update
        // and delete on this URI reach its observers.
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return "vnd.android.cursor.dir/vnd.qim.data";
        }
        switch (uriMatcher.match(uri)) {
            case 11:
            case 12:
            case 13:
            case 14:
                return "vnd.android.cursor.dir/vnd.qim.data";
        }
        switch (uriMatcher.match(uri)) {
            case 101:
            case 201:
            case 301:
            case 401:
            case 501:
            case 601:
            case 701:
            case 801:
            case 901:
            case 1001:
            case 1101:
            case 1201:
            case 1301:
            case 1401:
                return "vnd.android.cursor.item/vnd.qim.data";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriInfo uriInfo = resolveUri(uri);

        // Null or empty values are rejected before any database access.
        if (values == null || values.size() == 0) {
            return null;
        }

        if (uriInfo == null) {
            return null;
        }

        SQLiteDatabase db = getWriteDatabase();
        if (db == null) {
            return null;
        }

        // When the caller supplies "_id", the table is probed for that id first. An existing row
        // is updated in place instead of inserted.
        if (values.containsKey("_id")) {
            Cursor cursor = db.query(uriInfo.table, new String[]{"_id"}, "_id=?", new String[]{(String) values.get("_id")}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                int cnt = cursor.getCount();
                if (cnt > 0) {
                    cursor.close();

                    String where = "_id=?";
                    String args[] = new String[]{(String) values.get("_id")};
                    // Only an exact match with the UserRelations directory URI switches the update
                    // key to the USERID, TYPE and PARENTID triple. The lookup above still uses
                    // "_id".
                    if (uri.equals(UserRelations.contentUri)) {
                        where = "USERID=? and TYPE=? and PARENTID=?";
                        args = new String[]{values.getAsString("USERID"), values.getAsString("TYPE"), values.getAsString("PARENTID")};
                    }

                    // Updated rows are reported with the caller's "_id" appended to the URI, for
                    // example ".../BAProvider$k" with _id "3" becomes ".../BAProvider$k/3".
                    int i = db.update(uriInfo.table, values, where, args);
                    if (i > 0) {
                        Uri uri2 = Uri.withAppendedPath(uri, (String) values.get("_id"));

                        this.getContext().getContentResolver().notifyChange(uri2, null);
                        return uri2;
                    } else {
                        return null;
                    }
                } else {
                    cursor.close();
                }
            }
        }

        // Any exception from the insert is swallowed and ends in a null result.
        try {
            long l = db.insert(uriInfo.table, null, values);

            // db.insert gives -1 on failure, so only a positive row id produces a URI and a change
            // notification. The id is appended to the URI as passed in.
            if (l > 0) {
                Uri uri2 = ContentUris.withAppendedId(uri, l);

                this.getContext().getContentResolver().notifyChange(uri2, null);
                return uri2;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns -1 when no database is set and 0 for an unknown URI. For a row URI the row id is
     * ANDed with the caller's selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWriteDatabase();
        if (db == null) {
            return -1;
        }

        UriInfo uriInfo = resolveUri(uri);

        int delItemCount = 0;
        if (uriInfo != null) {
            // The table comes from the URI, and the row id, if any, is merged in front of the
            // caller's selection by combineSelection.
            delItemCount = db.delete(uriInfo.table, combineSelection(uriInfo.selection, selection), selectionArgs);
        }

        // The notification fires even when the URI is unknown or nothing was deleted.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return delItemCount;
    }

    /**
     * As with delete, this returns -1 without a database and 0 for an unknown URI, and the row id
     * in a row URI is ANDed with the caller's selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWriteDatabase();
        if (db == null) {
            return -1;
        }

        UriInfo uriInfo = resolveUri(uri);
        if (uriInfo == null) {
            return 0;
        }

        // Values go to SQLiteDatabase.update unchanged. A row URI limits the update to that id,
        // ANDed with the caller's selection.
        int updateItemCount = db.update(uriInfo.table, values, combineSelection(uriInfo.selection, selection), selectionArgs);
        // The change is always announced on the request URI, even when zero rows matched.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return updateItemCount;
    }

    /**
     * The URI clause leads and the caller's clause is parenthesized so its own ORs stay grouped.
     * For example, "_id=4" with "STATUS=? OR FLAG=?" gives "_id=4 AND (STATUS=? OR FLAG=?)". An
     * empty URI clause returns the caller's selection unchanged, which may be null.
     */
    private static String combineSelection(String uriSelection, String selection) {
        if (TextUtils.isEmpty(uriSelection)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? uriSelection : uriSelection + " AND (" + selection + ")";
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        SQLiteDatabase db = getWriteDatabase();
        // Without a database the batch still runs, but each operation meets the same missing
        // database and gets null or -1.
        if (db == null) {
            return super.applyBatch(operations);
        }

        ContentProviderResult[] contentProviderResults;

        db.beginTransaction();
        try {
            contentProviderResults = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return contentProviderResults;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getWriteDatabase();
        if (db == null) {
            return super.bulkInsert(uri, values);
        }

        db.beginTransaction();
        try {
            // Every element goes through insert, so the "_id" upsert rule and the UserRelations
            // key rule apply to each row.
            for (ContentValues value : values) {
                insert(uri, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The result is the array length, which includes elements that insert rejected and
        // returned null for.
        return values.length;
    }

    /**
     * Returns null for any URI the matcher does not know. For a row URI, path segment 1 is the
     * numeric id that "#" guaranteed, and it is concatenated directly into the selection.
     */
    private UriInfo resolveUri(Uri uri) {
        UriInfo uriInfo = new UriInfo();

        switch (uriMatcher.match(uri)) {
            case 1:
                uriInfo.table = Mails.tableName;
                break;
            case 101:
                uriInfo.table = Mails.tableName;
                // Example: ".../BAProvider$j/42" matches code 101, giving table "BAProvider$j" and
                // selection "_id=42".
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 2:
                uriInfo.table = Messages.tableName;
                break;
            case 201:
                uriInfo.table = Messages.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 3:
                uriInfo.table = Files.tableName;
                break;
            case 301:
                uriInfo.table = Files.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 5:
                uriInfo.table = Users.tableName;
                break;
            case 501:
                uriInfo.table = Users.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 6:
                uriInfo.table = Categories.tableName;
                break;
            case 601:
                uriInfo.table = Categories.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 7:
                uriInfo.table = UserRelations.tableName;
                break;
            case 701:
                uriInfo.table = UserRelations.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 9:
                uriInfo.table = Groups.tableName;
                break;
            case 901:
                uriInfo.table = Groups.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 10:
                uriInfo.table = Organizations.tableName;
                break;
            case 1001:
                uriInfo.table = Organizations.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 11:
                uriInfo.table = Notices.tableName;
                break;
            case 1101:
                uriInfo.table = Notices.tableName;
                // Notices rows are addressed by the ID column, not "_id". The same holds for
                // ChatMessages and Apps below.
                uriInfo.selection = "ID=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 4:
                uriInfo.table = Sessions.tableName;
                break;
            case 401:
                uriInfo.table = Sessions.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 8:
                uriInfo.table = Config.tableName;
                break;
            case 801:
                uriInfo.table = Config.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 12:
                uriInfo.table = ChatMessages.tableName;
                break;
            case 1201:
                uriInfo.table = ChatMessages.tableName;
                uriInfo.selection = "ID=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 13:
                uriInfo.table = Invites.tableName;
                break;
            case 1301:
                uriInfo.table = Invites.tableName;
                uriInfo.selection = "_id=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            case 14:
                uriInfo.table = Apps.tableName;
                break;
            case 1401:
                uriInfo.table = Apps.tableName;
                uriInfo.selection = "ID=" + uri.getPathSegments().get(1);
                uriInfo.projection = null;
                break;
            default:
                return null;
        }
        return uriInfo;
    }

    /**
     * Table name, content URI and column names for the table registered under codes 2 and 201.
     */
    public static final class Messages implements BaseColumns {
        /**
         * Evaluates to "BAProvider$g". It is not a compile-time constant, so reading it
         * initializes the class and builds contentUri.
         */
        public static final String tableName = BAProvider.class.getSimpleName() + "$g";
        /**
         * Built once from authority when the class loads. Loading it before onCreate has set
         * authority would put "null" in the URI.
         */
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id",
                "FROMID",//消息发送人ID
                "DATE",//消息发送时间
                "TYPE",
                "GROUPID",//群ID
                "STATUS",//消息状态
                "SUBJECT",//消息主题
                "MSGFLAG",
                "CONTENTTYPE",
                "SENDERNAME",
                "SSID",
                "ISOPEN",
                "FLAG",
                "EXTTYPE",
                "OPENDATE",
                "DATAPATH",//资源文件路径
                "EXTDATA",
                "ATTACHMENTS",
                "BODY",//消息体
                "DIRECTION"
        };
    }

    /**
     * Files table, codes 3 and 301. Its column list starts with ID while row URIs select on "_id".
     */
    public static final class Files implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$b";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"ID", "NAME", "SIZE", "HOST", "TYPE", "PATH", "MSGID", "STATUS", "MSGTYPE", "EXTRA"};
    }

    /**
     * Sessions table, codes 4 and 401, named "BAProvider$l".
     */
    public static final class Sessions implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$l";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"TYPE", "ID", "DATE", "TOP", "NAME"};
    }

    /**
     * Users table, codes 5 and 501. Its columns are listed across two lines of the array literal.
     */
    public static final class Users implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$o";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id", "SEX", "PIC", "JOB", "DEP", "NAME", "NOTE", "EMAIL", "LOGIN", "STATUS", "NAMESP", "MOBILE", "OPHONE", "SAASID", "BIRTHDAY", "NAMEALLSP", "JOBNUMBER", "ROOMNUMBER",
                "SHORTNUMBER", "EXTDATA", "EXTDATA1", "EXTDATA2", "USERSTATUS", "LASTOFFDATE", "LEVEL"};
    }

    /**
     * Organizations table, codes 10 and 1001.
     */
    public static final class Organizations implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$e";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id", "NAME", "CREATEDATE", "SAASID"};
    }

    /**
     * Config table, codes 8 and 801. Its contentUri is declared without final, unlike the other
     * tables.
     */
    public static final class Config implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$d";
        public static Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id", "CONFIG_NAME", "CONFIG_VALUES", "EXTRA"};
    }

    /**
     * Groups table, codes 9 and 901.
     */
    public static final class Groups implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$h";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id", "NAME", "SSID", "ITEMINDEX", "TYPE", "OWNERID", "OWNERNAME", "PIC", "USERCOUNT", "FLAG", "VISITERACE", "CREATEDATE", "NOTE", "DESC", "TAG", "MEMBERCOUNT"};
    }

    /**
     * Categories table, codes 6 and 601.
     */
    public static final class Categories implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$k";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id", "NAME", "DATE", "ITEMINDEX", "STYLE", "SAASID", "PARENTID"};
    }

    /**
     * UserRelations table, codes 7 and 701. Its contentUri is also compared by insert to pick the
     * USERID, TYPE and PARENTID update key.
     */
    public static final class UserRelations implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$m";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"_id", "TYPE", "USERID", "SAASID", "PARENTID", "ITEMINDEX", "ExtData", "ExtData1", "ExtData2"};
    }

    /**
     * Mails table, codes 1 and 101. Its first column uses BaseColumns._ID, which is "_id".
     */
    public static final class Mails implements BaseColumns {
        public static final String tableName = BAProvider.class.getSimpleName() + "$j";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{BaseColumns._ID,
                "TOID",//消息接收人ID
                "FROMID",//消息发送人ID
                "DATE",//消息发送时间
                "TYPE",
                "TONAME",//消息接收人名称
                "STATUS",//消息状态
                "SUBJECT",//消息主题
                "SENDERNAME",
                "CONTENTTYPE",
                "SSID",
                "ISOPEN",
                "FLAG",
                "EXTTYPE",
                "OPENDATE",
                "DATAPATH",//资源文件路径
                "EXTDATA",
                "SOURCEMSGID",//原始消息ID
                "ATTACHMENTS",
                "BODY",//消息体
                "DIRECTION",
                "APPCODE"//应用code
        };
    }

    /**
     * ChatMessages table, codes 12 and 1201. Its row URIs select on ID, and tableName is
     * package-private, unlike the public tables above.
     */
    public static final class ChatMessages implements BaseColumns {
        static final String tableName = BAProvider.class.getSimpleName() + "$c";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"ID", "SOURCE", "CONTENTTYPE", "CONTENT", "CREATEDATE", "SENDERID", "SENDNAME"};
    }

    /**
     * Notices table, codes 11 and 1101. Its row URIs select on ID.
     */
    public static final class Notices implements BaseColumns {
        static final String tableName = BAProvider.class.getSimpleName() + "$i";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"ID", "RECEIVER", "SUBJECT", "EXTDATA", "CONTENTTYPE", "BODY", "STATUS", "DATE", "CMDNAME", "SENDERID", "SENDERNAME", "SENDERSSID"};
    }

    /**
     * Invites table, codes 13 and 1301. Its row URIs select on "_id".
     */
    public static final class Invites implements BaseColumns {
        static final String tableName = BAProvider.class.getSimpleName() + "$f";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"INVITEID", "USERID", "USERNAME", "SASSID", "GROUPID", "OPERDATE", "STATUS", "REASON", "DERECTION", "DESC", "STATE"};
    }

    /**
     * Apps table, codes 14 and 1401. Its row URIs select on ID.
     */
    public static final class Apps implements BaseColumns {
        static final String tableName = BAProvider.class.getSimpleName() + "$a";
        public static final Uri contentUri = Uri.parse("content://" + authority + "/" + tableName);
        public static final String columns[] = new String[]{"ID", "NAME", "ICON", "URL", "ITEMINDEX", "SHOWINCHATLIST", "CODE", "COUNT"};
    }
}
