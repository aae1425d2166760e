/*
 * Keeps the messaging SDK's local store: users with an in-memory cache, category and relation
 * links, groups, one-to-one and group messages, attachments, recent sessions, friend groupings,
 * audio/video notices, collects, invitations and apps. Almost every method is static and goes
 * through the app's ContentResolver to BAProvider's content URIs, turning Cursor rows into data
 * objects and data objects into ContentValues. The raw-SQL paths (bulkReplace and the two
 * conversation searches) instead use the SQLiteDatabase the constructor opens, so setDbName and
 * then new BADataHelper(context) must run before them. One UserRelations table holds several kinds
 * of link told apart by TYPE: group members are written with "3", the friend methods read "2" and
 * the category methods "1". userCache is the one piece of shared in-memory state, read first by
 * getUserById and refreshed by the user writes.
 */
package com.bellelin.basdk.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAFriendInvitation;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARelation;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BADataHelper {
    /**
     * Name of the database file to open; while it is null or empty the constructor returns at once
     * and opens nothing.
     */
    public static String dbName;

    /**
     * Only records the name; the database is opened or switched by the next constructor call,
     * which compares this name with the open helper's.
     */
    public static void setDbName(String dbName) {
        BADataHelper.dbName = dbName;
    }

    /**
     * Set only by the constructor; bulkReplace, searchConversations and searchGroupConversations
     * use it directly, so an instance must have been built before they are called.
     */
    private static SQLiteDatabase database;
    /**
     * Kept so the constructor can tell, from its database name, whether a new helper is needed.
     */
    private static BADatabaseHelper helper;
    /**
     * Keyed by user ID and wrapped by Collections.synchronizedMap, so each single get, put or
     * remove holds the map's lock; filled by getUserById, insertUser, updateUser and
     * reloadUserCache, and emptied by evictUser.
     */
    public static Map<String, BAUser> userCache; // 用户缓存

    static {
        userCache = Collections.synchronizedMap(new HashMap<String, BAUser>());
    }

    /**
     * Opens the database named by dbName, reusing the current connection when the names match: a
     * second call with the same name keeps the open database, while a new name builds a new helper
     * and a new writable database. The context is used only when a new helper is built.
     */
    public BADataHelper(Context context) {
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        // One opening at a time: the org loads at login run at once, and each must find the
        // database that the helper it sees has opened.
        synchronized (BADataHelper.class) {
            if (helper == null
                    || !dbName.equals(helper.getDatabaseName())) {
                helper = new BADatabaseHelper(context, dbName);
                // The writable database is shared by every raw-SQL method in this class until a
                // call with a different name replaces it.
                database = helper.getWritableDatabase();
            }
        }
    }

    // 批量更新数据库
    public static void bulkReplace(String tableName, List<ContentValues> cvs) {
        // All rows go in one transaction on the raw database, bypassing the provider; each row
        // replaces any row it clashes with on a unique or primary key. SQLiteDatabase.replace
        // reports a failed row by returning -1 rather than throwing, so such a row is skipped
        // while the others still commit. An empty list commits nothing.
        database.beginTransaction();
        try {
            for (ContentValues cv : cvs) {
                database.replace(tableName, null, cv);
            }
            // Without this mark endTransaction rolls back, so only reaching this line after the
            // loop keeps the rows.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据 ID 获取 Category
     */

    public static BAOrganize getOrganizeById(Context context, String ID) {
        // Looks the category up by primary key and maps the first row only; a null cursor or no
        // match gives null. getOrganizesByUserId calls this once per relation row.
        String selection = "_id=?";
        String[] argv = {ID};
        Cursor cursor = context.getContentResolver().query(
                BAProvider.Categories.contentUri,

                BAProvider.Categories.columns, selection, argv, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {

            BAOrganize organize = new BAOrganize();
            organize.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            organize.setParentID(cursor.getString(cursor.getColumnIndex("PARENTID")));
            organize.setID(cursor.getString(cursor.getColumnIndex("_id")));
            organize.setIndex(cursor.getInt(cursor.getColumnIndex("ITEMINDEX")));
            organize.setSsid(cursor.getString(cursor.getColumnIndex("SAASID")));

            cursor.close();
            return organize;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 根据 parentID 获取 Category 用于组织机构
     */
    public static List<BAOrganize> getOrganizesByParentId(Context context, String parentID) {
        // A null parent is queried as the empty string, so only categories stored with PARENTID ""
        // are found as top level; a SQL NULL never equals ''.
        if (parentID == null) {
            parentID = "";
        }
        List<BAOrganize> list = new ArrayList<BAOrganize>();
        String selection = "PARENTID =?";
        String[] args = {parentID};
        Cursor cursor = context.getContentResolver().query(
                BAProvider.Categories.contentUri,

                BAProvider.Categories.columns, selection, args, null);

        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            // A row that fails to map is printed and skipped, and the loop still advances, so one
            // bad row does not lose the rest.
            try {
                BAOrganize category = new BAOrganize();
                category.setID(cursor.getString(cursor.getColumnIndex("_id")));
                category.setIndex(cursor.getInt(cursor.getColumnIndex("ITEMINDEX")));
                category.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                category.setSsid(cursor.getString(cursor.getColumnIndex("SAASID")));
                category.setParentID(cursor.getString(cursor.getColumnIndex("PARENTID")));
                list.add(category);
            } catch (Exception e) {

                e.printStackTrace();
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 根据 parentID 获取 Category 下的所有 Users
     */
    public static List<BAUser> getUsersByParentId(Context context, String parentID, Map<String, BAUser> map) {

        // Builds the users linked under a parent from UserRelations rows of any TYPE, taking each
        // user from the caller's map first and from getUserById (and so userCache or Users)
        // otherwise. map must not be null; a null parentID gives an empty list.
        List<BAUser> list = new ArrayList<BAUser>();

        if (parentID == null) {
            return list;
        }

        String selection = "PARENTID=?";
        String[] argv = {parentID};
        Logger.log("getUsersByParentID: 1");
        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri,

                BAProvider.UserRelations.columns, selection, argv, null);

        Logger.log("getUsersByParentID: 2");

        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();

        // Holds the USERIDs already seen so a user linked several times under the same parent is
        // returned once; List.contains makes this check linear per row.
        List<String> ids = new ArrayList<String>();

        while (flag) {
            String userID = cursor.getString(cursor
                    .getColumnIndex("USERID"));
            // 查询出的结果有重复的项

            if (!ids.contains(userID)) {
                ids.add(userID);
            } else {

                flag = cursor.moveToNext();
                continue;
            }
            BAUser user = null;
            // Empty or null IDs are skipped after being recorded in ids, so they are never looked
            // up.
            if (userID==null||userID.isEmpty()) {
                flag = cursor.moveToNext();
                continue;
            }
            if (map.containsKey(userID)) {
                user = map.get(userID);
            } else {
                user = BADataHelper.getUserById(context, userID);
            }

            if (user != null) {
                try {
                    // ITEMINDEX is read as text and parsed, e.g. "7" gives index 7; a non-numeric
                    // value is printed and the user is still returned with its old index. setIndex
                    // changes the object itself, which may be the instance held in map or
                    // userCache, so the shared copy sees the new index too.
                    int itemIndex = Integer.valueOf(cursor.getString(cursor
                            .getColumnIndex("ITEMINDEX")));
                    user.setIndex(itemIndex);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            if (user != null) {
                list.add(user);
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        Log.i("BADataHelper", "getUsersByParentID: 3");
        return list;
    }

    /**
     * 根据User ID 获取包含的组织机构
     */
    public static List<BAOrganize> getOrganizesByUserId(Context context, String userID) {
        // Finds the user's TYPE "1" relations and resolves each PARENTID to a category with one
        // query per row; rows with an empty PARENTID or an unknown category are left out, and an
        // empty userID gives an empty list without a query.
        List<BAOrganize> list = new ArrayList<BAOrganize>();
        if (TextUtils.isEmpty(userID)) {
            return list;
        }
        String selection = "USERID=? and TYPE=?";
        String[] argv = new String[]{userID, "1"};
        Cursor cursor = context.getContentResolver().query(BAProvider.UserRelations.contentUri,
                BAProvider.UserRelations.columns, selection, argv, null);
        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            String parentID = cursor.getString(cursor.getColumnIndex("PARENTID"));
            if (TextUtils.isEmpty(parentID)) {
                flag = cursor.moveToNext();
                continue;
            }
            BAOrganize organize = BADataHelper.getOrganizeById(context, parentID);
            if (organize != null) {
                list.add(organize);
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    // 存储用户信息

    public static void insertUser(Context context, BAUser user) {

        // The cache is filled before the row is written, so a later getUserById returns this same
        // object without a query whenever its ssid is non-null.
        userCache.put(user.getID(), user);
        ContentValues values = new ContentValues();
        values.put("_id", user.getID());

        values.put("NAME", user.getName());

        values.put("SEX", user.getSex());

        values.put("PIC", user.getPic());

        values.put("JOB", user.getJob());

        values.put("DEP", user.getDepartment());

        values.put("NAME", user.getName());

        values.put("NOTE", user.getNote());

        values.put("EMAIL", user.getEmail());

        values.put("STATUS", user.getStatus());

        values.put("NAMESP", user.getNameSp());

        values.put("MOBILE", user.getMobile());

        values.put("OPHONE", user.getOfficePhone());

        values.put("SAASID", user.getSsid());

        values.put("BIRTHDAY", user.getBirthday());

        values.put("NAMEALLSP", user.getNameAllSp());

        values.put("JOBNUMBER", user.getJobNumber());

        values.put("ROOMNUMBER", user.getRoomNumber());

        values.put("SHORTNUMBER", user.getShortNumber());

        values.put("USERSTATUS", user.getUserStatus());

        values.put("LASTOFFDATE", user.getLastOffDate());

        context.getContentResolver().insert(
                BAProvider.Users.contentUri, values);
    }

    // 更新用户信息

    public static void updateUser(Context context, BAUser user) {
        // Updates the row with matching _id in every listed column, including LEVEL; when no row
        // has that id nothing is stored and only the cache changes, since update inserts nothing.
        userCache.put(user.getID(), user);


        ContentValues values = new ContentValues();

        values.put("SEX", user.getSex());

        values.put("PIC", user.getPic());

        values.put("JOB", user.getJob());

        values.put("DEP", user.getDepartment());

        values.put("NAME", user.getName());

        values.put("NOTE", user.getNote());

        values.put("EMAIL", user.getEmail());

        values.put("STATUS", user.getStatus());

        values.put("NAMESP", user.getNameSp());

        values.put("MOBILE", user.getMobile());

        values.put("OPHONE", user.getOfficePhone());

        values.put("SAASID", user.getSsid());

        values.put("BIRTHDAY", user.getBirthday());

        values.put("NAMEALLSP", user.getNameAllSp());

        values.put("JOBNUMBER", user.getJobNumber());

        values.put("ROOMNUMBER", user.getRoomNumber());

        values.put("SHORTNUMBER", user.getShortNumber());

        values.put("USERSTATUS", user.getUserStatus());

        values.put("LASTOFFDATE", user.getLastOffDate());
        values.put("LEVEL",user.getLevel());

        String selection = "_id=?";
        String[] args = {user.getID()};
        context.getContentResolver().update(
                BAProvider.Users.contentUri, values, selection, args);
    }

    /**
     * 根据 ID 查询用户。有缓存
     */
    public static BAUser getUserById(Context context, String userID) {

        // A cache hit counts only when the cached user has a non-null ssid; otherwise the row is
        // read again and replaces the cache entry. A user cached with a null ssid is therefore
        // queried again on every call until the stored row supplies one.
        if (BADataHelper.userCache.containsKey(userID)&&BADataHelper.userCache.get(userID).getSsid()!=null) {

            return BADataHelper.userCache.get(userID);
        }
        String selection = "_id=?";
        String[] argv = {userID};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.Users.contentUri,

                BAProvider.Users.columns, selection, argv, null);
        if (cursor == null) {
            return null;
        }
        // A missing row returns null and leaves any cached entry for the id in place.
        if (cursor.moveToFirst()) {
            BAUser user = userFromCursor(cursor);
            BADataHelper.userCache.put(userID, user);
            cursor.close();
            return user;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * An empty or null ID clears the whole cache; any other ID removes only that entry.
     */
    public static void evictUser(String userID) {
        if (TextUtils.isEmpty(userID)) {
            userCache.clear();
        } else {
            userCache.remove(userID);
        }
    }

    /**
     * Rebuilds the cache from every Users row and returns the shared map itself, not a copy. The
     * cache is emptied first, so a null cursor leaves it empty and returns null.
     */
    public static Map<String, BAUser> reloadUserCache(Context context) {
        evictUser("");
        Cursor cursor = context.getContentResolver().query(
                BAProvider.Users.contentUri,

                BAProvider.Users.columns, null, null, null);
        if (cursor == null) {
            return null;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {

            // Only rows whose _id, read as a long, is above 100 are cached: "101" is kept, "100"
            // and "7" are not. An _id that does not parse makes parseLong throw, which ends the
            // reload.
            if (Long.parseLong(cursor.getString(cursor.getColumnIndex("_id"))) > 100) {
                BAUser user = userFromCursor(cursor);
                userCache.put(user.getID(), user);
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        return userCache;
    }

    // 返回对应Cursor 所指向的 User 对象
    public static BAUser userFromCursor(Cursor cursor) {
        // Maps the row the cursor is on. The cursor must carry every column read here, including
        // LOGIN and EXTDATA to EXTDATA2, which the user writes above never set; getColumnIndex
        // returns -1 for an absent column and reading index -1 fails.
        BAUser user = new BAUser();
        user.setID(cursor.getString(cursor.getColumnIndex("_id")));
        user.setSex(cursor.getString(cursor.getColumnIndex("SEX")));
        user.setPic(cursor.getString(cursor.getColumnIndex("PIC")));
        user.setJob(cursor.getString(cursor.getColumnIndex("JOB")));
        user.setDepartment(cursor.getString(cursor.getColumnIndex("DEP")));
        user.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        user.setNote(cursor.getString(cursor.getColumnIndex("NOTE")));
        user.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
        user.setLogin(cursor.getString(cursor.getColumnIndex("LOGIN")));
        user.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        user.setNameSp(cursor.getString(cursor.getColumnIndex("NAMESP")));
        user.setMobile(cursor.getString(cursor.getColumnIndex("MOBILE")));
        user.setOfficePhone(cursor.getString(cursor.getColumnIndex("OPHONE")));
        user.setSsid(cursor.getString(cursor.getColumnIndex("SAASID")));
        user.setBirthday(cursor.getLong(cursor.getColumnIndex("BIRTHDAY")));
        user.setNameAllSp(cursor.getString(cursor.getColumnIndex("NAMEALLSP")));
        user.setJobNumber(cursor.getString(cursor.getColumnIndex("JOBNUMBER")));
        user.setRoomNumber(cursor.getString(cursor.getColumnIndex("ROOMNUMBER")));
        user.setShortNumber(cursor.getString(cursor.getColumnIndex("SHORTNUMBER")));
        user.setExtData(cursor.getString(cursor.getColumnIndex("EXTDATA")));
        user.setExtData1(cursor.getString(cursor.getColumnIndex("EXTDATA1")));
        user.setExtData2(cursor.getString(cursor.getColumnIndex("EXTDATA2")));
        user.setUserStatus(cursor.getInt(cursor.getColumnIndex("USERSTATUS")));
        user.setLastOffDate(cursor.getString(cursor.getColumnIndex("LASTOFFDATE")));
        user.setLevel(cursor.getInt(cursor.getColumnIndex("LEVEL")));
        return user;
    }

    // 添加关系

    public synchronized static void insertRelation(Context context,

                                                   BARelation relation) {
        // Inserts a relation only when no row already has the same PARENTID, TYPE and USERID, so
        // adding one member twice leaves one row. The method is synchronized on the class, so two
        // calls here cannot both pass the check and both insert; writes made by other methods do
        // not take this lock.
        if (relation == null) {
            return;
        }

        String[] argv = {relation.getParentID(), relation.getType(),
                relation.getUserID()};

        String selection = "PARENTID=? and TYPE=? and USERID=? ";
        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri,

                BAProvider.UserRelations.columns, selection, argv, null);

        // A null cursor counts as no match, and the relation is inserted.
        if (cursor != null
                && cursor.getCount() != 0) {
            cursor.close();
            return;
        }
        if (cursor != null)
            cursor.close();
        ContentValues values = new ContentValues();

        // insert parentID
        values.put("PARENTID", relation.getParentID());

        // insert saas id
        values.put("SAASID", relation.getSsid());

        // insert type
        values.put("TYPE", relation.getType());

        // insert userID
        values.put("USERID", relation.getUserID());

        // insert item index
        values.put("ITEMINDEX", relation.getIndex());

        values.put("ExtData", relation.getExtData());

        values.put("ExtData1", relation.getExtData1());

        values.put("ExtData2", relation.getExtData2());

        context.getContentResolver().insert(
                BAProvider.UserRelations.contentUri, values);
    }

    /**
     * Links each member ID to the group as a TYPE "3" relation carrying the group's ssid; through
     * insertRelation, members already linked are skipped, so re-adding a list adds no duplicate
     * rows. Each member costs one query and at most one insert.
     */
    public static void addGroupMembers(Context context, BAGroup group, List<String> memberIds) {
        for (String memberId : memberIds) {
            BARelation relation = new BARelation();
            relation.setType("3");
            relation.setUserID(memberId);
            relation.setParentID(group.getID());
            relation.setSsid(group.getSsid());
            BADataHelper.insertRelation(context, relation);
        }
    }

    public static void removeGroupMembers(Context context, BAGroup group, List<String> memberIds) {

        // One delete per member, reusing the args array with only the USERID slot changed; an ID
        // with no relation deletes nothing.
        String where = "TYPE=? and PARENTID=? and USERID=?";

        String[] args = new String[]{String.valueOf("3"), group.getID(), ""};

        for (String memberId : memberIds) {
            args[2] = memberId;
            context.getContentResolver().delete(BAProvider.UserRelations.contentUri, where, args);
        }
    }

    /**
     * 删除关系
     */
    public static void deleteRelation(Context context, BARelation relation) {

        // With an empty USERID the whole parent is cleared for that TYPE: parent g1, type "3" and
        // no user removes every member of g1. With a USERID only that one link goes. A null
        // relation does nothing.
        if (relation == null) {
            return;
        }

        String selection = "";
        String argv[] = null;
        if (TextUtils.isEmpty(relation.getUserID())) {
            // 删除 parent 下所有关系
            selection = "PARENTID=? and TYPE=?";

            argv = new String[]{relation.getParentID(), relation.getType()};
            context.getContentResolver().delete(BAProvider.UserRelations.contentUri, selection, argv);

            return;
        }
        selection = "PARENTID=? and USERID=? and TYPE=?";

        argv = new String[]{relation.getParentID(), relation.getUserID(), relation.getType()}; // parentID,
        // userID,
        // type
        context.getContentResolver().delete(BAProvider.UserRelations.contentUri, selection, argv);

    }

    // 删除 id 用户的所有好友关系
    public static void deleteFriendRelations(Context context, String userID) {
        // Removes the user's TYPE "2" rows under every parent at once; an empty ID returns without
        // a delete.
        if (TextUtils.isEmpty(userID)) {
            return;
        }

        String selection = "TYPE=? and USERID=?";
        String[] argv = new String[]{"2", userID};
        context.getContentResolver().delete(BAProvider.UserRelations.contentUri, selection, argv);
    }

    /**
     * 获取单个消息
     */
    public static BANormalMsg getNormalMsgById(Context context, String msgId) {

        // Matches TYPE 0 or 5, while getSystemMsgById matches 1 or 5 and getAppMsgById 3; a TYPE 5
        // row is therefore found both here and by getSystemMsgById, and a TYPE 3 row by neither of
        // those two.
        String selection = "_id=? and (TYPE=? or TYPE=?)";

        String[] argv = {msgId, "0", "5"};

        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns,
                selection, argv, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            BANormalMsg msg = normalMsgFromCursor(cursor);
            cursor.close();
            return msg;
        } else {
            cursor.close();
            return null;
        }

    }

    /**
     * 获取应用所有信息
     */
    public static List<BANormalMsg> getNormalMsgsByAppCode(Context context, String appCode) {

        // A null cursor gives null rather than an empty list, so callers must check for it. No
        // sort order is passed, so rows come in the provider's order.
        ArrayList<BANormalMsg> msgs = new ArrayList<BANormalMsg>();

        String selection = "APPCODE=? and TYPE=?";

        String[] argv = new String[]{appCode, "3"};

        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns,
                selection, argv, null);

        if (cursor == null) {
            return null;
        }

        boolean flag = cursor.moveToFirst();
        while (flag) {
            msgs.add(normalMsgFromCursor(cursor));
            flag = cursor.moveToNext();
        }
        cursor.close();
        return msgs;
    }

    /**
     * Only a TYPE 3 row with this id is returned; the same id stored with another TYPE gives null.
     */
    public static BANormalMsg getAppMsgById(Context context, String msgID) {
        String selection = "_id=? and TYPE=?";

        String[] argv = new String[]{msgID, "3"};

        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns,
                selection, argv, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            BANormalMsg msg = normalMsgFromCursor(cursor);
            cursor.close();
            return msg;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Matches TYPE 1 or 5, the same set getSystemNormalMsgs lists.
     */
    public static BANormalMsg getSystemMsgById(Context context, String msgID) {
        String selection = "_id=? and (TYPE=? or TYPE=?)";

        String[] argv = new String[]{msgID, "1", "5"};

        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns,
                selection, argv, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            BANormalMsg msg = normalMsgFromCursor(cursor);
            cursor.close();
            return msg;
        } else {
            cursor.close();
            return null;
        }
    }

    // 按会话对方分组，统计主题包含 key 的单聊消息
    public static Cursor searchConversations(String key) {
        // Runs raw SQL on the opened database and hands back the cursor, which the caller must
        // close. The inner UNION tags each Mails row with its other party: a row not sent by the
        // login user gets newfrom = FROMID, a row sent by them gets newfrom = TOID. After the
        // SUBJECT filter the rows are grouped by newfrom, and _count holds each group's size.
        String userID = BAIMManager.getInstance().getLoginInfo().getUserID();
        // With login user A, rows A to B "hi", B to A "oh hi" and C to A "bye", and key "hi", the
        // result has one group, newfrom B with _count 2. The key is wrapped in % without escaping,
        // so a % or _ inside it acts as a wildcard, and SQLite's LIKE ignores ASCII case. Each
        // group's other columns come from one of its rows, as SQLite picks.
        String[] argBys = new String[]{userID, userID, "%" + key + "%"};
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT *").append(", count(*) as ").append("_count");
        sb.append(" FROM ( SELECT *, ").append("FROMID").append(" as newfrom from ").append(BAProvider.Mails.tableName);
        sb.append(" WHERE ").append("FROMID").append(" !=? UNION SELECT *, ").append("TOID").append(" as newfrom from ").
                append(BAProvider.Mails.tableName).append(" WHERE ").append("FROMID").append(" =?) as newtable WHERE newtable.").append("SUBJECT").append(" LIKE ?")
                .append(" GROUP BY newtable.newfrom");
        return database.rawQuery(sb.toString(), argBys);
    }

    public static List<BAMessage> searchNormalMsgs(Context context, String oID, String key) {
        List<BAMessage> msgs = new ArrayList<BAMessage>();

        // 与自己的会话时，发送者与接收者都是自己
        String whereClause = "";
        // For the login user's own ID only rows both sent by and sent to that user count; for any
        // other ID a row sent by it or to it matches. So oID B matches A-to-B and B-to-A rows
        // whose subject contains key. equalsIgnoreCase makes the self test ignore case.
        if (oID.equalsIgnoreCase(BAIMManager.getInstance().getLoginInfo().getUserID())) {
            whereClause = "(FROMID=? and TOID=?) and SUBJECT LIKE ?";
        } else {
            whereClause = "(FROMID=? or TOID=?) and SUBJECT LIKE ?";
        }
        String[] whereArgs = {oID, oID, "%" + key + "%"};
        // Newest first, as every match is sorted by DATE descending.
        Cursor cr = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, whereClause, whereArgs, "DATE desc");


        if (cr != null && cr.getCount() != 0) {
            boolean flag = cr.moveToFirst();
            while (flag) {
                BANormalMsg msg = normalMsgFromCursor(cr);
                msgs.add(msg);
                flag = cr.moveToNext();
            }
        }
        cr.close();
        return msgs;
    }

    public static List<BAMessage> searchGroupMsgs(Context context, String gID, String key) {
        List<BAMessage> msgs = new ArrayList<BAMessage>();

        // Group messages of one group whose SUBJECT contains key, newest first; the key is not
        // escaped for LIKE.
        String whereClause = "GROUPID=? and SUBJECT Like ?";
        String[] whereArgs = new String[]{gID, "%" + key + "%"};
        Cursor cr = context.getContentResolver().query(BAProvider.Messages.contentUri, BAProvider.Messages.columns, whereClause, whereArgs, "DATE desc");

        if (cr == null || cr.getCount() == 0) {
            cr.close();
            return msgs;
        }
        boolean flag = cr.moveToFirst();
        while (flag) {
            BAGroupMsg msg = groupMsgFromCursor(cr);
            msgs.add(msg);
            flag = cr.moveToNext();
        }

        cr.close();
        return msgs;
    }

    // 群组
    public static Cursor searchGroupConversations(String key) {
        // Raw SQL on the opened database: group messages whose SUBJECT matches are grouped by
        // GROUPID, with _count per group. DATE and the other columns of each result row come from
        // one row of the group that SQLite picks, not necessarily the newest. The caller closes
        // the cursor.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * ").append(", count(").append("GROUPID").append(") as ").append("_count");
        sb.append(", ").append("DATE");
        sb.append(" FROM ").append(BAProvider.Messages.tableName).append(" WHERE ").
                append("SUBJECT").append(" LIKE ? GROUP BY ").append("GROUPID");

        String[] queryArgs = {"%" + key + "%"};
        return database.rawQuery(sb.toString(), queryArgs);
    }

    // ===================================
    // 应用消息
    // ===================================

    public static BANormalMsg getLatestAppMsg(Context context, String appCode) {
        // Sorting by DATE descending and taking the first row gives the app's newest TYPE 3
        // message; rows with equal dates are returned in whatever order the query gives.
        String selection = "TYPE=? and APPCODE=?";

        String[] argv = new String[]{String.valueOf(3), appCode};

        String orderBy = "DATE desc";

        BANormalMsg msg = null;

        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, selection, argv, orderBy);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            msg = normalMsgFromCursor(cursor);
            cursor.close();
            return msg;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 应用中状态为 4 的消息数量
     */
    public static int countAppMsgs(Context context, String appCode) {
        // Counts the app's TYPE 3 rows with STATUS 4 by fetching them and taking getCount.
        // markAppMsgsRead sets STATUS 5 on all of the app's TYPE 3 rows, after which this returns
        // 0 for that app until new STATUS 4 rows arrive.
        String selection = "TYPE=? and STATUS=?"
                + " and APPCODE=?";

        String[] argv = new String[]{
                String.valueOf(3), String.valueOf(4),
                appCode};

        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri, BAProvider.Mails.columns, selection, argv, null);

        if (cursor == null) {
            return 0;
        } else {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    /**
     * Sets STATUS 5 on every TYPE 3 row of the app, whatever its earlier status; rows of other
     * types with the same APPCODE are untouched.
     */
    public static void markAppMsgsRead(Context context, String appCode) {
        ContentValues values = new ContentValues();
        values.put("STATUS", 5);
        String selection = "TYPE=? and APPCODE=?";
        String[] argv = new String[]{String.valueOf(3), appCode};
        context.getContentResolver().update(BAProvider.Mails.contentUri, values, selection, argv);
    }

    /**
     * Maps the row the cursor is on, with SENDERNAME becoming fromName. The cursor must carry all
     * the columns read here, so cursors that project only _id, as in getNormalMsgIdsByStatus,
     * cannot be passed in.
     */
    public static BANormalMsg normalMsgFromCursor(Cursor cursor) {
        BANormalMsg msg = new BANormalMsg();
        msg.setId(cursor.getString(cursor.getColumnIndex("_id")));
        msg.setToID(cursor.getString(cursor.getColumnIndex("TOID")));
        msg.setFromID(cursor.getString(cursor.getColumnIndex("FROMID")));
        msg.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
        msg.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
        msg.setToName(cursor.getString(cursor.getColumnIndex("TONAME")));
        msg.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        msg.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));
        msg.setFromName(cursor.getString(cursor.getColumnIndex("SENDERNAME")));
        msg.setContentType(cursor.getString(cursor.getColumnIndex("CONTENTTYPE")));
        msg.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));
        msg.setIsOpen(cursor.getInt(cursor.getColumnIndex("ISOPEN")));
        msg.setFlag(cursor.getInt(cursor.getColumnIndex("FLAG")));
        msg.setMsgExtType(cursor.getString(cursor.getColumnIndex("EXTTYPE")));
        msg.setOpenDate(cursor.getLong(cursor.getColumnIndex("OPENDATE")));
        msg.setDataPath(cursor.getString(cursor.getColumnIndex("DATAPATH")));
        msg.setExtData(cursor.getString(cursor.getColumnIndex("EXTDATA")));
        msg.setAttachments(cursor.getString(cursor.getColumnIndex("ATTACHMENTS")));
        msg.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
        msg.setDirection(cursor.getInt(cursor.getColumnIndex("DIRECTION")));
        msg.setAppCode(cursor.getString(cursor.getColumnIndex("APPCODE")));
        return msg;
    }

    /**
     * Stores the message with its own id as _id, and with the values getDate(false) and
     * getOpenDate(false) return as DATE and OPENDATE. Synchronized on the class like the other
     * insert methods.
     */
    public synchronized static void insertNormalMsg(Context context, BANormalMsg msg) {
        ContentValues values = new ContentValues();

        values.put("_id", msg.getId());

        // 信息的接收方
        values.put("TOID", msg.getToID());

        values.put("FROMID", msg.getFromID());

        values.put("DATE", msg.getDate(false));

        values.put("TYPE", msg.getType());

        values.put("TONAME", msg.getToName());

        values.put("STATUS", msg.getStatus());

        values.put("SUBJECT", msg.getSubject());

        values.put("BODY", msg.getBody());

        values.put("SENDERNAME", msg.getFromName());

        values.put("CONTENTTYPE", msg.getContentType());

        values.put("SOURCEMSGID", msg.getSourceMsgID());

        values.put("DIRECTION", msg.getDirection());

        values.put("SSID", msg.getSsid());

        values.put("ISOPEN", msg.getIsOpen());

        values.put("FLAG", msg.getFlag());

        values.put("EXTTYPE", msg.getMsgExtType());

        values.put("OPENDATE", msg.getOpenDate(false));

        values.put("DATAPATH", msg.getDataPath());

        values.put("EXTDATA", msg.getExtData());

        values.put("ATTACHMENTS", msg.getAttachments());

        values.put("APPCODE", msg.getAppCode());

        context.getContentResolver().insert(BAProvider.Mails.contentUri, values);

    }


    // =======================================
    // 附件信息
    // =======================================

    public synchronized static void insertAttach(Context context, BAAttach attach) {
        ContentValues values = new ContentValues();
        // The attachment's own id goes in ID and its owning message id in MSGID; getAttachById,
        // updateAttach and deleteAttach select on ID, while getAttachesByMsgId, updateAttachName
        // and deleteAttachesByMsgId select on MSGID. The remote URL is stored as HOST.
        values.put("ID", attach.getAttachId());
        values.put("HOST", attach.getRemoteUrl());
        values.put("MSGID", attach.getOwnerId());
        values.put("MSGTYPE", attach.getAttachType());
        values.put("NAME", attach.getName());
        values.put("PATH", attach.getLocalPath());
        values.put("SIZE", attach.getFileSize());
        values.put("EXTRA", attach.getExtra());
        values.put("STATUS", attach.getStatus());
        values.put("TYPE", attach.getSourceType());

        context.getContentResolver().insert(BAProvider.Files.contentUri, values);
    }

    /**
     * 根据普通消息 ID 获取附件
     *
     * @param msgId   ID of a normal message
     */
    public static List<BAAttach> getAttachesByMsgId(Context context, String msgId) {
        // A null cursor gives null, while a message with no attachments gives an empty list;
        // deleteMessages checks for the null.
        String whereClause = "MSGID=?";
        String[] args = {msgId};
        List<BAAttach> list = new ArrayList<BAAttach>();

        Cursor cursor = context.getContentResolver().query(BAProvider.Files.contentUri, BAProvider.Files.columns, whereClause, args, null);
        if (cursor == null) {
            return null;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            list.add(attachFromCursor(cursor));
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Reads back exactly the columns insertAttach writes, with HOST as the remote URL and MSGTYPE
     * as the attach type.
     */
    public static BAAttach attachFromCursor(Cursor cursor) {
        BAAttach attach = new BAAttach();
        attach.setAttachId(cursor.getString(cursor.getColumnIndex("ID")));

        attach.setRemoteUrl(cursor.getString(cursor.getColumnIndex("HOST")));

        attach.setOwnerId(cursor.getString(cursor.getColumnIndex("MSGID")));

        attach.setAttachType(cursor.getInt(cursor.getColumnIndex("MSGTYPE")));

        attach.setName(cursor.getString(cursor.getColumnIndex("NAME")));

        attach.setLocalPath(cursor.getString(cursor.getColumnIndex("PATH")));

        attach.setFileSize(cursor.getLong(cursor.getColumnIndex("SIZE")));

        attach.setExtra(cursor.getString(cursor.getColumnIndex("EXTRA")));

        attach.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));

        attach.setSourceType(cursor.getInt(cursor.getColumnIndex("TYPE")));
        return attach;
    }

    // =======================================
    // 群组信息
    // =======================================

    public synchronized static void insertGroup(Context context, BAGroup group) {
        // Writes every group column that groupFromCursor reads, with the visit access value stored
        // as VISITERACE.
        ContentValues values = new ContentValues();

        values.put("_id", group.getID());

        values.put("NAME", group.getName());

        values.put("SSID", group.getSsid());

        values.put("ITEMINDEX", group.getIndex());

        values.put("TYPE", group.getType());

        values.put("OWNERID", group.getOwnerID());

        values.put("OWNERNAME", group.getOwnerName());

        values.put("PIC", group.getPic());

        values.put("USERCOUNT", group.getUserCount());

        values.put("FLAG", group.getFlag());

        values.put("VISITERACE", group.getVisitAccess());

        values.put("CREATEDATE", group.getCreateDate());

        values.put("MEMBERCOUNT", group.getMemberCount());

        values.put("NOTE", group.getNote());

        values.put("DESC", group.getDesc());

        values.put("TAG", group.getTag());

        context.getContentResolver().insert(BAProvider.Groups.contentUri, values);
    }

    /**
     * Counts by fetching all columns of the matching rows and taking getCount; a null cursor
     * counts as 0. The int type is turned into text for the selection, e.g. 2 becomes "2".
     */
    public static int countGroupsByType(Context context, int type) {
        String selection = "TYPE=?";
        String[] argv = {type + ""};

        Cursor cursor = context.getContentResolver().query(BAProvider.Groups.contentUri, BAProvider.Groups.columns,
                selection, argv, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Groups of one TYPE in the provider's order; a null cursor gives an empty list.
     */
    public static List<BAGroup> getGroupsByType(Context context, int type) {
        List<BAGroup> groups = new ArrayList<BAGroup>();

        String selection = "TYPE=?";
        String[] argv = {type + ""};

        Cursor cursor = context.getContentResolver().query(BAProvider.Groups.contentUri, BAProvider.Groups.columns,
                selection, argv, null);
        if (cursor == null) {
            return groups;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            groups.add(groupFromCursor(cursor));
            flag = cursor.moveToNext();
        }
        cursor.close();
        return groups;
    }

    /**
     * Private mapper shared by the group readers; the cursor must carry every group column read
     * here.
     */
    private static BAGroup groupFromCursor(Cursor cursor) {
        BAGroup group = new BAGroup();
        group.setID(cursor.getString(cursor.getColumnIndex("_id")));

        group.setName(cursor.getString(cursor.getColumnIndex("NAME")));

        group.setSsid(cursor.getString(cursor.getColumnIndex("SSID")));

        group.setIndex(cursor.getInt(cursor.getColumnIndex("ITEMINDEX")));

        group.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));

        group.setOwnerID(cursor.getString(cursor.getColumnIndex("OWNERID")));

        group.setOwnerName(cursor.getString(cursor.getColumnIndex("OWNERNAME")));

        group.setPic(cursor.getString(cursor.getColumnIndex("PIC")));

        group.setUserCount(cursor.getInt(cursor.getColumnIndex("USERCOUNT")));

        group.setFlag(cursor.getInt(cursor.getColumnIndex("FLAG")));

        group.setVisitAccess(cursor.getInt(cursor.getColumnIndex("VISITERACE")));

        group.setCreateDate(cursor.getString(cursor.getColumnIndex("CREATEDATE")));

        group.setNote(cursor.getString(cursor.getColumnIndex("NOTE")));

        group.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));

        group.setTag(cursor.getString(cursor.getColumnIndex("TAG")));

        group.setMemberCount(cursor.getInt(cursor.getColumnIndex("MEMBERCOUNT")));
        return group;
    }

    /**
     * 获取所有群组
     */
    public static List<BAGroup> getAllGroups(Context context) {
        // No selection is passed, so groups of every TYPE come back in the provider's order.
        List<BAGroup> groups = new ArrayList<BAGroup>();

        Cursor cursor = context.getContentResolver().query(BAProvider.Groups.contentUri, BAProvider.Groups.columns,
                null, null, null);
        if (cursor == null) {
            return groups;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {

            groups.add(groupFromCursor(cursor));
            flag = cursor.moveToNext();
        }
        cursor.close();
        return groups;
    }

    /**
     * recentsFromCursor calls this for each session row to tell whether a group session still has
     * its group; a null result there deletes the session.
     */
    public static BAGroup getGroupById(Context context, String ID) {
        String selection = "_id=?";
        BAGroup group;
        String[] argv = {ID};
        Cursor cursor = context.getContentResolver().query(BAProvider.Groups.contentUri,
                BAProvider.Groups.columns, selection, argv, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            group = groupFromCursor(cursor);
            cursor.close();
            return group;
        } else {
            cursor.close();
            return null;
        }
    }

    // =======================================
    // 群组消息
    // =======================================

    public synchronized static void insertGroupMsg(Context context, BAGroupMsg msg) {
        // Unlike insertNormalMsg there is no TOID, TONAME, SOURCEMSGID or APPCODE; the group goes
        // in GROUPID, which searchGroupMsgs, searchGroupConversations and deleteGroupMessages
        // select on.
        ContentValues values = new ContentValues();

        values.put("_id", msg.getId());

        values.put("FROMID", msg.getFromID());

        values.put("DATE", msg.getDate(false));

        values.put("TYPE", msg.getType());

        values.put("GROUPID", msg.getGroupID());

        values.put("STATUS", msg.getStatus());

        values.put("SUBJECT", msg.getSubject());

        values.put("BODY", msg.getBody());

        values.put("SENDERNAME", msg.getFromName());

        values.put("CONTENTTYPE", msg.getContentType());

        values.put("DIRECTION", msg.getDirection());

        values.put("SSID", msg.getSsid());

        values.put("ISOPEN", msg.getIsOpen());

        values.put("FLAG", msg.getFlag());

        values.put("EXTTYPE", msg.getMsgExtType());

        values.put("OPENDATE", msg.getOpenDate(false));

        values.put("DATAPATH", msg.getDataPath());

        values.put("EXTDATA", msg.getExtData());

        values.put("ATTACHMENTS", msg.getAttachments());

        context.getContentResolver().insert(BAProvider.Messages.contentUri, values);
    }


    /**
     * Looks a group message up by _id alone; a null cursor or no row gives null.
     */
    public static BAGroupMsg getGroupMsgById(Context context, String msgID) {
        String selection = "_id=?";
        String[] argv = {msgID};
        Cursor cursor = context.getContentResolver().query(BAProvider.Messages.contentUri,
                BAProvider.Messages.columns, selection, argv, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            BAGroupMsg msg = groupMsgFromCursor(cursor);
            cursor.close();
            return msg;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 单聊和群聊中指定状态的消息（仅含 ID）
     */
    public static List<BAMessage> getAllMessagesByStatus(Context context, int status) {
        // One-to-one rows come first, then group rows. Each element holds only its id, so its
        // runtime class is what tells deleteMessages which table to delete from.
        List<BAMessage> list = new ArrayList<BAMessage>();
        list.addAll(getNormalMsgIdsByStatus(context, status));
        list.addAll(getGroupMsgIdsByStatus(context, status));
        return list;
    }

    /**
     * 群聊中指定状态的消息（仅含 ID）
     */
    public static List<BAGroupMsg> getGroupMsgIdsByStatus(Context context, int status) {
        // Projects only _id, so each object carries nothing else and the cursor could not be
        // passed to groupMsgFromCursor.
        List<BAGroupMsg> list = new ArrayList<BAGroupMsg>();
        String condition = "STATUS=?";
        String[] argv = {status + ""};
        Cursor cursor = context.getContentResolver().query(BAProvider.Messages.contentUri,
                new String[]{"_id"}, condition, argv, null);
        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            BAGroupMsg msg = new BAGroupMsg();
            msg.setId(cursor.getString(cursor.getColumnIndex("_id")));
            list.add(msg);
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 单聊中指定状态的消息（仅含 ID）
     */
    public static List<BANormalMsg> getNormalMsgIdsByStatus(Context context, int status) {
        // Same as the group version on the Mails table; status is turned into text, e.g. 3 becomes
        // "3".
        List<BANormalMsg> list = new ArrayList<BANormalMsg>();
        String condition = "STATUS=?";
        String[] argv = {status + ""};
        Cursor cursor = context.getContentResolver().query(BAProvider.Mails.contentUri,
                new String[]{"_id"}, condition, argv, null);
        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            BANormalMsg msg = new BANormalMsg();
            msg.setId(cursor.getString(cursor.getColumnIndex("_id")));
            list.add(msg);
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Maps the row the cursor is on; the cursor must carry every column read here.
     */
    public static BAGroupMsg groupMsgFromCursor(Cursor cursor) {
        BAGroupMsg msg = new BAGroupMsg();
        msg.setId(cursor.getString(cursor.getColumnIndex(
                "_id")));

        msg.setFromID(cursor.getString(cursor.getColumnIndex(
                "FROMID")));

        msg.setDate(cursor.getLong(cursor.getColumnIndex(
                "DATE")));

        msg.setType(cursor.getInt(cursor.getColumnIndex(
                "TYPE")));

        msg.setGroupID(cursor.getString(cursor.getColumnIndex(
                "GROUPID")));

        msg.setStatus(cursor.getInt(cursor.getColumnIndex(
                "STATUS")));

        msg.setSubject(cursor.getString(cursor.getColumnIndex(
                "SUBJECT")));

        msg.setFromName(cursor.getString(cursor.getColumnIndex(
                "SENDERNAME")));

        msg.setContentType(cursor.getString(cursor.getColumnIndex(
                "CONTENTTYPE")));

        msg.setSsid(cursor.getString(cursor.getColumnIndex(
                "SSID")));

        msg.setIsOpen(cursor.getInt(cursor.getColumnIndex(
                "ISOPEN")));

        msg.setFlag(cursor.getInt(cursor.getColumnIndex(
                "FLAG")));

        msg.setMsgExtType(cursor.getString(cursor.getColumnIndex(
                "EXTTYPE")));

        msg.setOpenDate(cursor.getLong(cursor.getColumnIndex(
                "OPENDATE")));

        msg.setDataPath(cursor.getString(cursor.getColumnIndex(
                "DATAPATH")));

        msg.setExtData(cursor.getString(cursor.getColumnIndex(
                "EXTDATA")));

        msg.setAttachments(cursor.getString(cursor.getColumnIndex(
                "ATTACHMENTS")));

        msg.setBody(cursor.getString(cursor.getColumnIndex(
                "BODY")));

        msg.setDirection(cursor.getInt(cursor.getColumnIndex(
                "DIRECTION")));
        return msg;
    }

    /**
     * 删除群组 及相关的关系
     */
    public static void deleteGroupAndRelations(Context context, String groupID) {
        // 删除群组
        String selection = "_id=?";
        // Three separate deletes: the group row, its TYPE "3" member relations, and Sessions rows
        // with that ID of TYPE 3 or 2. If a later delete fails the earlier ones stay done. Group
        // messages and their attachments are kept; deleteGroupMessages removes the messages.
        String[] argv = {groupID};
        context.getContentResolver().delete(BAProvider.Groups.contentUri, selection, argv);
        String selection1 = "PARENTID=? and TYPE=?";
        String[] argv1 = new String[]{groupID, "3"};
        context.getContentResolver().delete(BAProvider.UserRelations.contentUri,
                selection1, argv1);
        // 删除会话；
        String selection2 = "ID=? and (TYPE=? OR TYPE=?)";
        String[] argv2 = new String[]{groupID, "3", "2"};
        context.getContentResolver().delete(BAProvider.Sessions.contentUri, selection2, argv2);
    }

    /**
     * Changes only NAME; no row is added for an unknown group id.
     */
    public static void updateGroupName(Context context, String groupID, String newName) {
        String selection = "_id=?";
        String[] argv = {groupID};

        ContentValues values = new ContentValues();

        values.put("NAME", newName);

        context.getContentResolver().update(BAProvider.Groups.contentUri, values, selection, argv);
    }

    /**
     * Columns not set here, such as SSID, TYPE, OWNERNAME and CREATEDATE, keep their stored
     * values, and no row is added when the group is not stored.
     */
    public static void updateGroup(Context context, BAGroup group) {
        String selection = "_id=?";
        String[] argv = {group.getID()};

        ContentValues values = new ContentValues();

        values.put("NAME", group.getName());
        values.put("USERCOUNT", group.getUserCount());
        values.put("ITEMINDEX", group.getIndex());
        values.put("DESC", group.getDesc());
        values.put("FLAG", group.getFlag());
        values.put("NOTE", group.getNote());
        values.put("MEMBERCOUNT", group.getMemberCount());
        values.put("PIC", group.getPic());
        values.put("OWNERID", group.getOwnerID());
        values.put("VISITERACE", group.getVisitAccess());
        values.put("TAG", group.getTag());

        context.getContentResolver().update(BAProvider.Groups.contentUri, values, selection, argv);

    }

    /**
     * A null gID reads TYPE "2" rows under every parent, so a user linked under two parents
     * appears twice; users with no readable Users row are dropped. Each row costs a getUserById
     * lookup, served from userCache when it holds the user with a non-null ssid.
     */
    public static List<BAUser> getFriendsOfGroup(Context context, String gID) {
        List<BAUser> list = new ArrayList<BAUser>();

        String selection;
        String[] argv;
        if (gID == null) {
            selection = "TYPE=?";
            argv = new String[]{"2"};
        } else {
            selection = "TYPE=? AND PARENTID=?";
            argv = new String[]{"2", gID};
        }
        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri, BAProvider.UserRelations.columns,
                selection, argv, null);
        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            BAUser user = BADataHelper.getUserById(context,
                    cursor.getString(cursor.getColumnIndex("USERID")));
            if (user != null) {
                list.add(user);
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * @param oID     parentID 组织ID 如果组织ID为null 则查询所有好友
     */

    public static List<BAUser> searchFriends(Context context, String oID,
                                             String key) {
        // Matching uses String.contains, so it is case-sensitive: key "an" misses the name "Anna",
        // whose two-letter runs are "An", "nn" and "na". An empty key matches every friend. The
        // mobile number is tested only when set, and name and both spelling fields must be
        // non-null for each user found.
        List<BAUser> list = new ArrayList<BAUser>();

        String selection;
        String[] argv;
        if (oID == null) {
            selection = "TYPE=?";
            argv = new String[]{"2"};
        } else {
            selection = "TYPE=? AND PARENTID=?";
            argv = new String[]{"2", oID};
        }

        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri, BAProvider.UserRelations.columns,
                selection, argv, null);
        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            BAUser user = BADataHelper.getUserById(context,
                    cursor.getString(cursor.getColumnIndex("USERID")));
            if (user != null) {
                if (TextUtils.isEmpty(user.getMobile())) {
                    if (user.getName().contains(key)
                            || user.getNameSp().contains(key)
                            || user.getNameAllSp().contains(key)) {
                        list.add(user);
                    }
                } else {
                    if (user.getName().contains(key)
                            || user.getNameSp().contains(key)
                            || user.getNameAllSp().contains(key)
                            || user.getMobile().contains(key)) {
                        list.add(user);
                    }
                }

            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 判断用户是不是登陆用户的好友
     */
    public static boolean isFriend(Context context, String userID) {
        // Loads every TYPE "2" USERID and tests membership in memory, so the cost grows with the
        // number of friend rows; an ID linked under any parent counts as a friend.
        List<String> list = new ArrayList<String>();
        String selection = "TYPE=?";
        String[] argv = new String[]{"2"};
        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri, BAProvider.UserRelations.columns,
                selection, argv, null);
        if (cursor == null) {
            return false;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            String id = cursor.getString(cursor.getColumnIndex("USERID"));
            list.add(id);
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list.contains(userID);
    }

    // =====================================
    // 好友自定义组
    // =====================================
    public synchronized static void insertFriendGrouping(Context context, BAFriendGrouping grouping) {
        // Groupings live in the Organizations table keyed by _id; friends belong to one through
        // TYPE "2" relation rows whose PARENTID is that _id, as getGroupingsOfUser reads them. A
        // null grouping does nothing.
        if (grouping == null) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("_id", grouping.getID());

        values.put("NAME", grouping.getName());

        values.put("CREATEDATE", grouping.getCreateDate());

        values.put("SAASID", grouping.getSsid());

        context.getContentResolver()
                .insert(BAProvider.Organizations.contentUri, values);
    }

    /**
     * Changes only NAME; an unknown id changes nothing.
     */
    public static void updateFriendGroupingName(Context context, String groupingID, String newName) {
        String selection = "_id=?";
        String[] argv = {groupingID};

        ContentValues values = new ContentValues();

        values.put("NAME", newName);

        context.getContentResolver().update(BAProvider.Organizations.contentUri, values, selection, argv);
    }

    /**
     * Removes only the grouping row; TYPE "2" relations with this PARENTID stay, and
     * getGroupingsOfUser then skips them because the grouping is not found. moveFriendToGrouping
     * with an empty friendID can move them elsewhere first.
     */
    public static void deleteFriendGrouping(Context context, String groupingID) {
        String selection = "_id=?";
        String[] argv = {groupingID};
        context.getContentResolver().delete(BAProvider.Organizations.contentUri, selection, argv);
    }

    /**
     * 将好友 friendID 移动到自定义组 nParentID；friendID 为空时移动整组好友
     *
     * @param oParentID 旧 父 id
     * @param nParentID 新 父 id
     */
    public static void moveFriendToGrouping(Context context, String friendID,
                                            String oParentID, String nParentID) {
        ContentValues values = new ContentValues();
        // Rewrites PARENTID on TYPE "2" rows: with a friendID only that friend's row under
        // oParentID, without one every friend under oParentID. So oParentID g1, nParentID g2 and
        // an empty friendID moves all of g1 into g2. No check is made for rows already under
        // nParentID.
        values.put("PARENTID", nParentID);

        String selection;
        String[] argv;
        if (!TextUtils.isEmpty(friendID)) {
            selection = "PARENTID=? and USERID=? and TYPE=?";
            argv = new String[]{oParentID, friendID, "2"};
        } else {
            selection = "PARENTID=? and TYPE=?";
            argv = new String[]{oParentID, "2"};
        }

        context.getContentResolver().update(
                BAProvider.UserRelations.contentUri, values, selection, argv);
    }

    /**
     * 获取所有好友分组列表
     */
    public static List<BAFriendGrouping> getAllFriendGroupings(Context context) {
        // Every grouping row in the provider's order; a null cursor gives an empty list.
        List<BAFriendGrouping> list = new ArrayList<BAFriendGrouping>();

        Cursor cursor = context.getContentResolver().query(
                BAProvider.Organizations.contentUri, BAProvider.Organizations.columns,
                null, null, null);

        if (cursor == null) {
            return list;
        }
        boolean flag = cursor.moveToFirst();
        while (flag) {
            BAFriendGrouping grouping = new BAFriendGrouping();
            grouping.setID(cursor.getString(cursor
                    .getColumnIndex("_id")));
            grouping.setCreateDate(cursor.getString(cursor
                    .getColumnIndex("CREATEDATE")));
            grouping.setName(cursor.getString(cursor
                    .getColumnIndex("NAME")));
            grouping.setSsid(cursor.getString(cursor
                    .getColumnIndex("SAASID")));
            list.add(grouping);
            flag = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Maps the first row with this _id, or returns null; getGroupingsOfUser calls it once per
     * relation row.
     */
    public static BAFriendGrouping getFriendGroupingById(Context context,
                                                         String gID) {
        String selection = "_id=?";

        String[] argv = {gID};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.Organizations.contentUri, BAProvider.Organizations.columns,
                selection, argv, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            BAFriendGrouping grouping = new BAFriendGrouping();
            grouping.setID(cursor.getString(cursor
                    .getColumnIndex("_id")));
            grouping.setCreateDate(cursor.getString(cursor
                    .getColumnIndex("CREATEDATE")));
            grouping.setName(cursor.getString(cursor
                    .getColumnIndex("NAME")));
            grouping.setSsid(cursor.getString(cursor
                    .getColumnIndex("SAASID")));
            cursor.close();
            return grouping;

        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 返回 Key 包含在extData中的所有组数量
     */

    public static int countExtDataMatches(Context context, String extDataKey) {
        // where extData like '%[extDataKey]%'
        return countByExtData(context, extDataKey, false);
    }

    /**
     * Counts TYPE "1" relation rows whose ExtData contains the key inside square brackets: key 7
     * builds "%[7]%", which matches "[3][7]" but not "[17]" or "7". The brackets are literal,
     * since SQLite's LIKE has only the % and _ wildcards; a % or _ in the key still acts as one.
     */
    public static int countByExtData(Context context, String extData,
                                     boolean contains) {
        String whereClause = "ExtData like ? AND TYPE=?";
        String[] args = new String[]{"%[" + extData + "]%", "1"};
        Cursor cursor = context.getContentResolver().query(BAProvider.UserRelations.contentUri, new String[]{"USERID"}, whereClause, args, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // =======================================
    // 最近会话
    // =======================================
    public static List<BARecent> getRecentList(Context context, int maxAmount) throws Exception {
        // Fills the list in two passes, pinned sessions (TOP not 0) and then the rest, each newest
        // DATE first, so every pinned session comes before any unpinned one. The second pass gets
        // only the room left: maxAmount 10 with 3 pinned sessions returned allows at most 7 more.
        List<BARecent> recentList = new ArrayList<BARecent>();
        Cursor cursor = context.getContentResolver().query(BAProvider.Sessions.contentUri,
                BAProvider.Sessions.columns, "TOP!=0", null,
                "DATE desc");

        if (cursor != null) {
            List<BARecent> list = recentsFromCursor(cursor, maxAmount, context);
            recentList.addAll(list);
            cursor.close();
        }

        // TOP==0 is SQLite equality; a NULL TOP matches neither this pass nor the first, so such a
        // session is never listed.
        Cursor cursor2 = context.getContentResolver().query(BAProvider.Sessions.contentUri,
                BAProvider.Sessions.columns, "TOP==0", null,
                "DATE desc");
        if (cursor2 != null) {
            List<BARecent> list2 = recentsFromCursor(cursor2, maxAmount - recentList.size(),
                    context);
            recentList.addAll(list2);
            cursor2.close();
        }

        return recentList;
    }

    /**
     * Reads at most maxAmount rows and drops any session of TYPE 2 or 3 whose ID is no longer a
     * group, deleting it from the store as it goes, so reading recents can change the data. A
     * maxAmount of 0 or less returns nothing.
     */
    private static List<BARecent> recentsFromCursor(Cursor cursor,
                                                    int maxAmount, Context context) {
        List<BARecent> recents = new ArrayList<BARecent>();
        if (cursor == null) {
            return recents;
        }

        boolean flag = cursor.moveToFirst();
        int i = 0;
        while (flag && i < maxAmount) {
            BARecent recent = new BARecent();
            int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

            String targetID = cursor.getString(
                    cursor.getColumnIndex("ID"));

            recent.setID(targetID);

            recent.setType(type);

            recent.setDate(cursor.getLong(
                    cursor.getColumnIndex("DATE")));

            recent.setTop(cursor.getLong(
                    cursor.getColumnIndex("TOP")));

            recent.setName(cursor.getString(
                    cursor.getColumnIndex("NAME")));

            // One group lookup per row, whatever its type; only TYPE 2 and 3 act on a missing
            // group, and deleteRecentById then removes every session with that ID, of any type.
            BAGroup group = BADataHelper.getGroupById(context, targetID);
            if (group == null && (type == 2 || type == 3)) {
                BADataHelper.deleteRecentById(context, targetID);
            } else {
                recents.add(recent);
            }
            // i counts every row read, dropped ones included, so with maxAmount 5 and one stale
            // group session among the first five rows only 4 sessions come back.
            i++;
            flag = cursor.moveToNext();
        }
        return recents;
    }

    public static BARecent getRecent(Context context, String sessionID,
                                     int type) {
        // Returns the first session with this ID and TYPE, or null; the same ID may also be stored
        // under other types.
        String selection = "ID=? and TYPE=?";

        String[] argv = {sessionID, String.valueOf(type)};

        Cursor cursor = context.getContentResolver().query(BAProvider.Sessions.contentUri,
                BAProvider.Sessions.columns, selection, argv, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            BARecent recent = new BARecent();
            recent.setDate(
                    cursor.getLong(cursor.getColumnIndex(
                            "DATE")));

            recent.setType(cursor.getInt(cursor.getColumnIndex(
                    "TYPE")));

            recent.setTop(
                    cursor.getLong(cursor.getColumnIndex(
                            "TOP")));

            recent.setID(cursor.getString(cursor.getColumnIndex(
                    "ID")));

            recent.setName(
                    cursor.getString(cursor.getColumnIndex(
                            "NAME")));
            cursor.close();
            return recent;
        } else {
            cursor.close();
            return null;
        }

    }

    public static void saveRecent(Context context, BARecent recent) {
        // SELECT * WHERE TYPE = type AND ID = ID
        String selection = "ID=? and TYPE=?";
        // Looks the session up by ID and TYPE. A stored row is updated only when the new date is
        // later: stored 1000 and new 2000 update NAME and DATE, while new 900 leaves the row, name
        // included, unchanged. No row means an insert. TOP is never written here, so a pin
        // survives.
        String[] args = new String[]{recent.getID(), "" + recent.getType()};
        Cursor cursor = context.getContentResolver().query(BAProvider.Sessions.contentUri, BAProvider.Sessions.columns, selection, args, null);

        ContentValues values = new ContentValues();
        values.put("ID", recent.getID());
        values.put("NAME", recent.getName());
        // A zero date is left out of the values, so an insert stores no DATE and the update test
        // below fails against any stored date that is not negative.
        if (recent.getDate() != 0) {
            values.put("DATE", recent.getDate());
        }
        values.put("TYPE", recent.getType());

        if (cursor.moveToFirst()) {
            if (cursor.getLong(cursor.getColumnIndex("DATE")) < recent.getDate()) {
                Logger.log(context, "更新最近消息：消息ID：" + recent.getID() + "名称：" + recent.getName() + "时间：" + recent.getDate());
                context.getContentResolver().update(BAProvider.Sessions.contentUri, values, selection, args);
            }
        } else {
            Logger.log(context, "插入最近消息：消息ID：" + recent.getID() + "名称：" + recent.getName() + "时间：" + recent.getDate());
            context.getContentResolver().insert(BAProvider.Sessions.contentUri, values);
        }
        cursor.close();

    }


    public static void deleteRecent(Context context, BARecent recent) {
        // SELECT * WHERE TYPE = type AND ID = ID
        String selection = "ID=? and TYPE=?";
        // Deletes only the session of this TYPE; deleteRecentById removes the ID under every type.
        String[] args = new String[]{recent.getID(), "" + recent.getType()};
        context.getContentResolver().delete(BAProvider.Sessions.contentUri, selection, args);
    }

    public static void deleteRecentById(Context context, String sessionID) {
        // SELECT * WHERE ID = ID
        String selection = "ID=?";
        // Removes sessions with this ID of every TYPE, as recentsFromCursor relies on when a group
        // is gone.
        String[] args = new String[]{sessionID};
        context.getContentResolver().delete(BAProvider.Sessions.contentUri, selection, args);
    }

    /**
     * 保存最近会话 并 收藏或取消收藏 会话
     */
    public static void saveAndUpdateTop(Context context, BARecent recent) {
        // saveRecent runs first so the row exists before the pin update, since pinRecent and
        // unpinRecent only update and would do nothing on a missing row.
        saveRecent(context, recent);
        if (recent.getTop() == 0) { // 取消收藏
            unpinRecent(context, recent);
        } else { // 收藏
            pinRecent(context, recent);
        }
    }

    // 收藏会话
    public static void pinRecent(Context context, BARecent recent) {
        // Marks the session pinned by writing the current time into TOP. getRecentList only tests
        // TOP against 0 and sorts each pass by DATE, so the pin time does not change the order
        // shown.
        String selection = "ID=? and TYPE=?";
        String[] args = new String[]{recent.getID(), "" + recent.getType()};

        ContentValues values = new ContentValues();
        values.put("TOP", System.currentTimeMillis());
        context.getContentResolver().update(BAProvider.Sessions.contentUri, values, selection, args);
    }

    // 取消收藏会话
    public static void unpinRecent(Context context, BARecent recent) {
        String selection = "ID=? and TYPE=?";
        String[] args = new String[]{recent.getID(), "" + recent.getType()};

        ContentValues values = new ContentValues();
        // TOP 0 moves the session to the unpinned pass of getRecentList.
        values.put("TOP", 0);
        context.getContentResolver().update(BAProvider.Sessions.contentUri, values, selection, args);
    }

    /**
     * 获取 userID 用户所在的所有自定义组
     */

    public static List<BAFriendGrouping> getGroupingsOfUser(Context context,
                                                            String userID) {
        // One grouping lookup per TYPE "2" row of the user; parents that are not stored groupings
        // are skipped, so a user with no such rows gets an empty list.
        List<BAFriendGrouping> groupings = new ArrayList<BAFriendGrouping>();

        String selection = "USERID=? and TYPE=?";

        String[] argv = new String[]{userID, "2"};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri, BAProvider.UserRelations.columns,
                selection, argv, null);

        if (cursor == null) {
            return groupings;
        }

        boolean flag = cursor.moveToFirst();

        while (flag) {
            BAFriendGrouping grouping = getFriendGroupingById(
                    context,
                    cursor
                            .getString(cursor
								.getColumnIndex("PARENTID")));
            if (grouping != null) {
                groupings.add(grouping);
            }
            flag = cursor.moveToNext();
        }
        cursor.close();
        return groupings;
    }

    // =======================================
    // 其他
    // =======================================

    /**
     * 删除指定用户间的消息记录
     */
    public static void deleteChatMessages(Context context,
                                          String fromID, String toID) {
        // Removes both directions of a conversation: for fromID A and toID B, rows B to A and A to
        // B. Only Mails rows go; their Files rows remain, which deleteMessages or
        // deleteAttachesByMsgId can remove.
        String selection = "(FROMID=? and TOID=?) or (FROMID=? and TOID=?)";
        String[] argv = {toID, fromID, fromID, toID};
        context.getContentResolver().delete(BAProvider.Mails.contentUri, selection, argv);
    }

    /**
     * 删除某群的所有信息
     */
    public static void deleteGroupMessages(Context context,
                                           String groupID) {
        // Deletes every group message with this GROUPID; their attachments stay in Files.
        String selection = "GROUPID=?";
        String[] argv = {groupID};
        context.getContentResolver().delete(BAProvider.Messages.contentUri,
                selection, argv);
    }

    /**
     * 清除所有消息、附件、最近会话
     */
    public static void clearAllMessages(Context context) {
        // Empties Mails, Messages, Files and Sessions; notices, collects, invitations, apps,
        // users, groups and relations are kept. Each delete runs on its own, with no shared
        // transaction.
        context.getContentResolver().delete(BAProvider.Mails.contentUri, null, null);
        context.getContentResolver().delete(BAProvider.Messages.contentUri, null, null);
        context.getContentResolver().delete(BAProvider.Files.contentUri, null, null);
        context.getContentResolver().delete(BAProvider.Sessions.contentUri, null, null);
    }

    /**
     * 判断群成员是否通过群成员验证
     */
    public static boolean isMemberApproved(Context context, String gid, String userID) {
        // Reads ExtData2 of the user's TYPE "3" relations with the group and keeps the value of
        // the last row read. With no row the value stays "0", and only the exact string "1" gives
        // true.
        Logger.log("群组ID：" + gid + "用户ID：" + userID);
        String selection = "PARENTID=?" +
                " AND USERID=?" +
                " AND TYPE=?";
        String[] args = new String[]{gid, userID, "3"};

        Cursor cursor = context.getContentResolver().query(BAProvider.UserRelations.contentUri,
                BAProvider.UserRelations.columns, selection, args, null);
        if (cursor == null) {
            return false;
        }
        boolean flag = cursor.moveToFirst();
        String status = "0";
        while (flag) {
            status = cursor.getString(cursor.getColumnIndex("ExtData2"));
            Logger.log("状态：" + status);
            flag = cursor.moveToNext();
        }
        cursor.close();
        if (status == null) {
            return false;
        }
        if (status.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills whichever outputs are non-null from the group's TYPE "3" relations. memberLabels gets
     * ExtData1 for every row, even one with an empty USERID; the other three skip such rows, and
     * when members is null approvedMemberIDs and memberApprovalStatus are skipped as well.
     */
    public static void loadGroupMembers(Context context, String gID, List<BAUser> members,
                                        List<String> approvedMemberIDs,
                                        Map<String, String> memberLabels,
                                        Map<String, String> memberApprovalStatus) {
        String selection = "PARENTID=?" +
                " AND TYPE=?";
        String[] argv = new String[]{gID, "3"};
        Cursor cursor = context.getContentResolver().query(BAProvider.UserRelations.contentUri,
                BAProvider.UserRelations.columns, selection, argv, null);

        if (cursor == null) {
            return;
        }

        boolean flag = cursor.moveToFirst();
        while (flag) {
            String userID = cursor.getString(cursor.getColumnIndex("USERID"));
            String extData = cursor.getString(cursor.getColumnIndex("ExtData"));
            String extData1 = cursor.getString(cursor.getColumnIndex("ExtData1"));
            if (memberLabels != null) {
                memberLabels.put(userID, extData1);
            }

            if (members != null && !TextUtils.isEmpty(userID)) {
                // A member missing from Users is requested through BAIMManager.updateMessage with
                // UPDATE_TYPE_NEED_UPDATE_USER and left out of members, while its ExtData and
                // ExtData2 entries are still recorded below.
                BAUser member = BADataHelper.getUserById(context, userID);
                if (member != null) {
                    members.add(member);
                } else {
                    BAIMManager.getInstance().updateMessage(userID, BAUser.UPDATE_TYPE_NEED_UPDATE_USER);
                }

                if (!TextUtils.isEmpty(extData) && approvedMemberIDs != null) {
                    // approvedMemberIDs follows ExtData equal to "1", memberApprovalStatus follows
                    // ExtData2 equal to "1"; any other value adds nothing, so an absent key means
                    // the value was not "1".
                    if (extData.equals("1")) {
                        approvedMemberIDs.add(userID);
                    }
                }

                if (memberApprovalStatus != null) {
                    String status = cursor.getString(cursor.getColumnIndex("ExtData2"));
                    if (status != null && status.equals("1")) {
                        memberApprovalStatus.put(userID, "1");
                    }
                }
            }

            flag = cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * 获取群成员 user id 的拓展字段 ExtData
     */
    public static String getMemberExtData(Context context, String gID,
                                          String userID) {

        // Returns "" for a null cursor or no row, and null when the row's ExtData is NULL.
        String selection = "PARENTID=? AND TYPE=? AND USERID=?";
        String[] argv = new String[]{gID, "3",
                userID};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri, BAProvider.UserRelations.columns,
                selection, argv, null);
        if (cursor == null) {
            return "";
        }
        String extData = "";
        if (cursor.moveToFirst()) {
            extData = cursor.getString(cursor
                    .getColumnIndex("ExtData"));
            cursor.close();
            return extData;
        }

        cursor.close();
        return extData;
    }

    /**
     * 获取群成员 user id 的拓展字段 ExtData1
     */
    public static String getMemberExtData1(Context context, String gID,
                                           String userID) {
        // Same lookup as getMemberExtData, reading ExtData1; "" for a null cursor or no row.
        String selection = "PARENTID=? and TYPE=? and USERID=?";
        String[] argv = new String[]{gID, "3",
                userID};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.UserRelations.contentUri, BAProvider.UserRelations.columns,
                selection, argv, null);
        if (cursor == null) {
            return "";
        }

        String extData = "";
        if (cursor.moveToFirst()) {
            extData = cursor.getString(cursor
                    .getColumnIndex("ExtData1"));
            cursor.close();
            return extData;
        }

        cursor.close();
        return extData;
    }

    /**
     * 更新群成员审核状态
     */
    public static void setMemberExtData2(Context context, String memberID,
                                         String gID, String state) {
        // An empty memberID returns before any update, so this never rewrites every member of the
        // group. isMemberApproved and loadGroupMembers read the value back and treat only "1" as
        // set.
        ContentValues values = new ContentValues();
        values.put("ExtData2", state);
        if (TextUtils.isEmpty(memberID)) {
            return;
        }
        String selection = "PARENTID=? and USERID=? and TYPE=?";
        String[] argv = new String[]{gID, memberID,
                "3"};

        context.getContentResolver().update(BAProvider.UserRelations.contentUri,
                values, selection, argv);
    }

    /**
     * 更新普通信息的接收时间 和接收状态
     */

    public static void updateNormalMsgDateStatus(Context context, String id,
                                                 long recivedDate, int status) {

        // Overwrites DATE with the receive time, which moves the message in every DATE-ordered
        // reader here.
        String selection = "_id=?";

        String[] args = new String[]{id};

        ContentValues values = new ContentValues();

        values.put("DATE", recivedDate);

        values.put("STATUS", status);

        context.getContentResolver().update(BAProvider.Mails.contentUri,
                values, selection, args);
    }

    /**
     * 更新附件下载状态和下载地址
     */

    public static void updateAttach(Context context, BAAttach attach) {
        // Keyed on the attachment's own ID; only STATUS and PATH change. deleteAttach(Context,
        // BAAttach) writes the same two columns the same way.
        String selection = "ID=?";

        String[] args = new String[]{attach.getAttachId()};

        ContentValues values = new ContentValues();

        values.put("STATUS", attach.getStatus());

        values.put("PATH",
                attach.getLocalPath());

        context.getContentResolver().update(BAProvider.Files.contentUri,
				values, selection, args);

    }

    /**
     * 查询附件信息
     */

    public static BAAttach getAttachById(Context context, String attachID) {
        // Maps the first row with this ID, or returns null.
        String selection = "ID=?";

        String[] argv = new String[]{attachID};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.Files.contentUri, BAProvider.Files.columns, selection,
                argv, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {

            BAAttach attach = attachFromCursor(cursor);
            cursor.close();
            return attach;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 获取所有系统普通消息
     */
    public static List<BANormalMsg> getSystemNormalMsgs(Context context) {
        // TYPE 1 or 5 rows, newest first; the same set getSystemMsgById checks a single id
        // against. A null cursor gives an empty list.
        List<BANormalMsg> list = new ArrayList<BANormalMsg>();

        String selection = "TYPE=? or TYPE=?";

        String[] argv = new String[]{"1", "5"};

        String orderBy = "DATE desc";
        Cursor cursor = context.getContentResolver().query(
                BAProvider.Mails.contentUri, BAProvider.Mails.columns, selection,
                argv, orderBy);

        if (cursor == null) {
            return list;
        }

        boolean flag = cursor.moveToFirst();

        while (flag) {
            list.add(normalMsgFromCursor(cursor));
            flag = cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    /**
     * 更新信息 已读状态 和 处理状态
     */
    public static void updateNormalMsgStatus(Context context, String msgID,
                                             int status) {

        // Changes only STATUS of the one-to-one message with this _id.
        String selection = "_id=?";
        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();
        values.put("STATUS", status);

        context.getContentResolver().update(BAProvider.Mails.contentUri,
                values, selection, args);
    }

    /**
     * Rewrites EXTTYPE, EXTDATA and SUBJECT together in one update.
     */
    public static void updateNormalMsgExt(Context context, String msgID,
                                          int extType, String extData, String subject) {

        String selection = "_id=?";

        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();

        values.put("EXTTYPE", extType);

        values.put("EXTDATA", extData);

        values.put("SUBJECT", subject);

        context.getContentResolver().update(BAProvider.Mails.contentUri,
                values, selection, args);
    }

    public static void updateNormalMsgSubject(Context context, String msgID,
                                              String subject) {
        // Changes only SUBJECT; setMsgSubject does the same through updateMessageColumn.
        String selection = "_id=?";

        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();
        values.put("SUBJECT", subject);

        context.getContentResolver().update(BAProvider.Mails.contentUri,
                values, selection, args);
    }


    /**
     * Selects by MSGID, so every attachment of the message gets the same name.
     */
    public static void updateAttachName(Context context, String msgID, String name) {
        String selection = "MSGID=?";

        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();
        values.put("NAME", name);

        context.getContentResolver().update(BAProvider.Files.contentUri,
                values, selection, args);
    }

    /**
     * 更新群聊信息 已读状态 和 处理状态
     */
    public static void updateGroupMsgStatus(Context context, String msgID, int status) {
        // Changes only STATUS of the group message with this _id.
        String selection = "_id=?";
        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();
        values.put("STATUS", status);

        context.getContentResolver().update(BAProvider.Messages.contentUri,
                values, selection, args);

    }

    /**
     * 更新群聊信息接收时间 和 已读状态
     */
    public static void updateGroupMsgDateStatus(Context context, String msgID, long date, int status) {
        // Overwrites DATE as well, which moves the message in the DATE-ordered group readers.
        String selection = "_id=?";
        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();

        values.put("DATE", date);

        values.put("STATUS", status);

        context.getContentResolver().update(BAProvider.Messages.contentUri,
                values, selection, args);

    }

    public static void updateGroupMsgSubject(Context context, String msgID,
                                             String subject) {
        // Changes only SUBJECT; setGroupMsgSubject does the same through updateMessageColumn.
        String selection = "_id=?";

        String[] args = new String[]{msgID};

        ContentValues values = new ContentValues();
        values.put("SUBJECT", subject);

        context.getContentResolver().update(BAProvider.Messages.contentUri,
                values, selection, args);
    }

    // =======================================
    // 音视频通知
    // =======================================
    public static List<BAAVCmd> getAVCmds(Context context, boolean isLive) {
        // Walks the notices newest first and leaves out the requests of the named kind:
        // LiveMeetReq when isLive, MeetReq otherwise (the meeting list passes true, the live list
        // false). With rows X, Y, MeetReq, Z and isLive false, the result is X, Y, Z.
        List<BAAVCmd> list = new ArrayList<BAAVCmd>();

        Cursor cr = context.getContentResolver().query(BAProvider.Notices.contentUri,
                BAProvider.Notices.columns, null, null, "DATE DESC");
        // A null cursor gives an empty list.
        if (cr == null) {
            return list;
        }

        boolean flag = cr.moveToFirst();
        while (flag) {
            BAAVCmd cmd = new BAAVCmd();
            String id = cr.getString(cr.getColumnIndex("ID"));
            cmd.setID(id);

            String subject = cr.getString(cr.getColumnIndex("SUBJECT"));
            cmd.setSubject(subject);

            String receiverID = cr.getString(cr.getColumnIndex("RECEIVER"));
            cmd.setReceiver(receiverID);

            // EXTDATA is read into extra and BODY into body, mirroring how saveAVCmd writes them.
            String groupID = cr.getString(cr.getColumnIndex("EXTDATA"));
            cmd.setExtra(groupID);

            String conferenceId = cr.getString(cr.getColumnIndex("BODY"));
            cmd.setBody(conferenceId);

            String contentType = cr.getString(cr.getColumnIndex("CONTENTTYPE"));
            cmd.setContentType(contentType);

            int status = cr.getInt(cr.getColumnIndex("STATUS"));
            cmd.setStatus(status);

            long date = cr.getLong(cr.getColumnIndex("DATE"));
            cmd.setDate(date);

            String cmdName = cr.getString(cr.getColumnIndex("CMDNAME"));
            cmd.setCmdName(cmdName);

            String senderSSID = cr.getString(cr.getColumnIndex("SENDERSSID"));
            cmd.setSenderSsid(senderSSID);

            String senderID = cr.getString(cr.getColumnIndex("SENDERID"));
            cmd.setSenderID(senderID);

            String senderName = cr.getString(cr.getColumnIndex("SENDERNAME"));
            cmd.setSenderName(senderName);

            if (isLive) {
                if (cmd.getCmdName().equals("LiveMeetReq")) {
                    flag = cr.moveToNext();
                    continue;
                }
            } else {
                if (cmd.getCmdName().equals("MeetReq")) {
                    flag = cr.moveToNext();
                    continue;
                }
            }

            list.add(cmd);

            flag = cr.moveToNext();
        }
        cr.close();
        return list;
    }

    public static BAAVCmd getAVCmdById(Context context, String id) {
        // Maps the first row with this ID; a null cursor or no row gives null.
        BAAVCmd cmd = null;
        String selection = "ID=?";

        String[] args = new String[]{id};

        Cursor cr = context.getContentResolver().query(BAProvider.Notices.contentUri,
                BAProvider.Notices.columns, selection, args, null);

        if (cr == null) {
            return null;
        }

        if (cr.moveToFirst()) {
            cmd = new BAAVCmd();

            String nID = cr.getString(cr.getColumnIndex("ID"));
            cmd.setID(nID);

            String subject = cr.getString(cr.getColumnIndex("SUBJECT"));
            cmd.setSubject(subject);

            String receiverID = cr.getString(cr.getColumnIndex("RECEIVER"));
            cmd.setReceiver(receiverID);

            String groupID = cr.getString(cr.getColumnIndex("EXTDATA"));
            cmd.setExtra(groupID);

            String conferenceId = cr.getString(cr.getColumnIndex("BODY"));
            cmd.setBody(conferenceId);

            String contentType = cr.getString(cr.getColumnIndex("CONTENTTYPE"));
            cmd.setContentType(contentType);

            int status = cr.getInt(cr.getColumnIndex("STATUS"));
            cmd.setStatus(status);

            long date = cr.getLong(cr.getColumnIndex("DATE"));
            cmd.setDate(date);

            String senderSSID = cr.getString(cr.getColumnIndex("SENDERSSID"));
            cmd.setSenderSsid(senderSSID);

            String senderID = cr.getString(cr.getColumnIndex("SENDERID"));
            cmd.setSenderID(senderID);

            String cmdName = cr.getString(cr.getColumnIndex("CMDNAME"));
            cmd.setCmdName(cmdName);

            String senderName = cr.getString(cr.getColumnIndex("SENDERNAME"));
            cmd.setSenderName(senderName);
        }
        cr.close();

        return cmd;
    }

    public static void saveAVCmd(Context context, BAAVCmd cmd) {
        ContentValues cv = new ContentValues();
        cv.put("ID", cmd.getID());
        cv.put("RECEIVER", cmd.getReceiver());
        cv.put("BODY", cmd.getBody());
        // An empty content type is replaced by "Text/Text" on the passed object itself before it
        // is written, so the caller sees the change.
        if (TextUtils.isEmpty(cmd.getContentType())) {
            cmd.setContentType("Text/Text");
        }
        cv.put("CONTENTTYPE", cmd.getContentType());
        cv.put("EXTDATA", cmd.getExtra());
        cv.put("STATUS", cmd.getStatus());
        cv.put("SUBJECT", cmd.getSubject());
        cv.put("DATE", cmd.getDate());
        cv.put("SENDERID", cmd.getSenderID());
        cv.put("SENDERNAME", cmd.getSenderName());
        cv.put("SENDERSSID", cmd.getSenderSsid());
        cv.put("CMDNAME", cmd.getCmdName());

        context.getContentResolver().insert(BAProvider.Notices.contentUri, cv);
    }

    public static void updateAVCmdReceiver(Context context, String avCmdID, String receiver) {
        // Changes only RECEIVER of the notice with this ID.
        String where = "ID=?";
        String[] args = {avCmdID};

        ContentValues cv = new ContentValues();
        cv.put("RECEIVER", receiver);

        context.getContentResolver().update(BAProvider.Notices.contentUri, cv, where, args);
    }

    public static void deleteAVCmd(Context context, String cmdID) {
        // Deletes the notice with this ID; an unknown ID deletes nothing.
        String where = "ID=?";
        String[] args = {cmdID};
        context.getContentResolver().delete(BAProvider.Notices.contentUri, where, args);
    }

    public static void setAVCmdStatusDone(Context context, String cmdID) {
        // Writes STATUS 1; getAVCmds does not filter on status, so the notice stays in its list.
        String where = "ID=?";
        String[] args = {cmdID};

        ContentValues cv = new ContentValues();
        cv.put("STATUS", 1);

        context.getContentResolver().update(BAProvider.Notices.contentUri, cv, where, args);
    }


    public static void deleteNormalMsg(Context context, String mid) {
        // A null id returns early; unlike deleteMessages, the message's attachments stay.
        if (mid == null) {
            return;
        }
        String selection = "_id=?";

        String[] argv = new String[]{mid};

        context.getContentResolver().delete(BAProvider.Mails.contentUri,
                selection, argv);
    }

    public static void deleteGroupMsg(Context context, String mid) {
        // Deletes one group message by _id; its attachments stay.
        String selection = "_id=?";

        String[] argv = new String[]{mid};

        context.getContentResolver().delete(BAProvider.Messages.contentUri,
                selection, argv);

    }

    public static void deleteAttach(Context context, String fileID) {

        // Deletes by the attachment's own ID, not its message's; deleteAttachesByMsgId removes all
        // of one message's attachments.
        String selection = "ID=?";

        String[] argv = new String[]{fileID};

        context.getContentResolver().delete(BAProvider.Files.contentUri,
                selection, argv);
    }

    /**
     * Keeps a transferred attachment's state, as the transfer managers report it when it ends:
     * its status (1 downloaded, 2 download failed, 4 uploaded, 5 upload failed) and local path.
     */
    public static void deleteAttach(Context context, BAAttach attach) {
        ContentValues values = new ContentValues();
        values.put("STATUS", attach.getStatus());
        values.put("PATH", attach.getLocalPath());
        context.getContentResolver().update(BAProvider.Files.contentUri, values, "ID=?", new String[]{attach.getAttachId()});
    }

    /**
     * 删除信息的相关 附件
     */
    public static void deleteAttachesByMsgId(Context context, String msgID) {
        // Removes every attachment owned by this message id, from one-to-one or group messages
        // alike.
        String selection = "MSGID=?";

        String[] argv = {msgID};
        context.getContentResolver().delete(BAProvider.Files.contentUri,
                selection, argv);
    }
    // =======================================
    // 收藏
    // =======================================

    public static void saveCollect(Context context, BACollect collect) {
        // Collects are kept in the ChatMessages table; getCollects reads them back newest
        // CREATEDATE first.
        ContentValues cv = new ContentValues();
        cv.put("ID", collect.getID());
        cv.put("SENDERID", collect.getSenderID());
        cv.put("SENDNAME", collect.getSendName());
        cv.put("SOURCE", collect.getSource());
        cv.put("CONTENTTYPE", collect.getContentType());
        cv.put("CONTENT", collect.getContent());
        cv.put("CREATEDATE", collect.getCreateDate());

        context.getContentResolver().insert(BAProvider.ChatMessages.contentUri, cv);
    }

    public static ArrayList<BACollect> getCollects(Context context) {
        ArrayList<BACollect> result = new ArrayList<BACollect>();

        // Every collect in the table, newest CREATEDATE first; a null cursor gives an empty list.
        Cursor cr = context.getContentResolver().query(BAProvider.ChatMessages.contentUri,
                BAProvider.ChatMessages.columns, null, null, "CREATEDATE desc");

        if (cr == null) {
            return result;
        }

        boolean flag = cr.moveToFirst();
        while (flag) {
            BACollect collect = new BACollect();

            collect.setID(cr.getString(
                    cr.getColumnIndex("ID")));

            collect.setCreateDate(cr.getString(cr.getColumnIndex(
                    "CREATEDATE")));

            collect.setSendName(cr.getString(cr.getColumnIndex(
                    "SENDNAME")));

            collect.setSenderID(cr.getString(cr.getColumnIndex(
                    "SENDERID")));

            collect.setContent(cr.getString(cr.getColumnIndex(
                    "CONTENT")));

            collect.setContentType(cr.getString(cr.getColumnIndex(
                    "CONTENTTYPE")));

            collect.setSource(cr.getString(cr.getColumnIndex(
                    "SOURCE")));

            result.add(collect);
            flag = cr.moveToNext();
        }
        cr.close();
        return result;
    }

    /**
     * 删除消息，包括群聊消息、单聊消息及其附件。
     */
    public static void deleteMessages(Context context, List<BAMessage> list) {
        // For each message, attachments are removed one by one by ID, then the message from Mails
        // for a BANormalMsg or from Messages for a BAGroupMsg; any other BAMessage type loses only
        // its attachments. The id-only objects from getAllMessagesByStatus work here, as only
        // getId and the runtime class are used.
        for (BAMessage msg : list) {

            List<BAAttach> list2 = BADataHelper.getAttachesByMsgId(context,
                    msg.getId());
            if (list2 != null)
                for (BAAttach attach : list2) {
                    BADataHelper.deleteAttach(context, attach.getAttachId());
                }
            if (msg instanceof BANormalMsg) {
                String selection = "_id=?";
                String[] argv = new String[]{msg.getId()};
                context.getContentResolver().delete(BAProvider.Mails.contentUri,
                        selection, argv);


            } else if (msg instanceof BAGroupMsg) {
                String selection = "_id=?";
                String[] argv = new String[]{msg.getId()};
                context.getContentResolver().delete(BAProvider.Messages.contentUri,
                        selection, argv);


            }
        }

    }


    // =======================================
    // 邀请
    // =======================================

    public static void saveInvitation(Context context, BAFriendInvitation invitation) {
        // Keeps one invitation per inviter: the lookup is by inviter USERID, so a new invitation
        // from the same user overwrites every column of the stored one instead of adding a row.
        String selection = "USERID=?";
        String[] args = {invitation.getInviterId()};

        Cursor cursor = context.getContentResolver().query(BAProvider.Invites.contentUri,
                BAProvider.Invites.columns, selection, args, null);

        ContentValues cv = new ContentValues();
        cv.put("INVITEID", invitation.getInviteId());
        cv.put("USERID", invitation.getInviterId());
        cv.put("USERNAME", invitation.getInviterName());
        cv.put("SASSID", invitation.getSassID());
        cv.put("GROUPID", invitation.getGroupId());
        cv.put("OPERDATE", invitation.getInvitationTime());
        cv.put("STATUS", invitation.getStatus());
        cv.put("STATE", invitation.getState());
        cv.put("REASON", invitation.getMessage());
        cv.put("DERECTION", invitation.getDirection());
        cv.put("DESC", invitation.getRemark());

        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            context.getContentResolver().insert(BAProvider.Invites.contentUri, cv);
        } else {
            context.getContentResolver().update(BAProvider.Invites.contentUri, cv, selection, args);
            cursor.close();

        }

    }

    public static void deleteInvitation(Context context, String userID) {
        // Checks for rows first and deletes only when some exist, which ends the same way as a
        // plain delete by USERID.
        String selection = "USERID=?";
        String[] args = {userID};

        Cursor cursor = context.getContentResolver().query(BAProvider.Invites.contentUri,
                BAProvider.Invites.columns, selection, args, null);
        if (cursor == null || cursor.getCount() == 0) {

        } else {
            context.getContentResolver().delete(BAProvider.Invites.contentUri, selection, args);

        }

        cursor.close();
    }

    public static ArrayList<BAFriendInvitation> getInvitations(Context context) {
        ArrayList<BAFriendInvitation> result = new ArrayList<BAFriendInvitation>();

        // Newest OPERDATE first, with OPERDATE holding the invitation time that saveInvitation
        // wrote.
        Cursor cr = context.getContentResolver().query(BAProvider.Invites.contentUri,
                BAProvider.Invites.columns, null, null, "OPERDATE desc");

        if (cr == null) {
            return result;
        }

        boolean flag = cr.moveToFirst();
        while (flag) {
            BAFriendInvitation invitation = new BAFriendInvitation();

            invitation.setInviteId(cr.getString(
                    cr.getColumnIndex("INVITEID")));

            invitation.setInviterId(cr.getString(cr.getColumnIndex(
                    "USERID")));

            invitation.setInviterName(cr.getString(cr.getColumnIndex(
                    "USERNAME")));

            invitation.setSassID(cr.getString(cr.getColumnIndex(
                    "SASSID")));

            invitation.setGroupId(cr.getString(cr.getColumnIndex(
                    "GROUPID")));

            invitation.setInvitationTime(cr.getString(cr.getColumnIndex(
                    "OPERDATE")));

            invitation.setStatus(cr.getInt(cr.getColumnIndex(
                    "STATUS")));

            invitation.setState(cr.getInt(cr.getColumnIndex(
                    "STATE")));

            invitation.setDirection(cr.getInt(cr.getColumnIndex(
                    "DERECTION")));

            invitation.setMessage(cr.getString(cr.getColumnIndex(
                    "REASON")));

            invitation.setRemark(cr.getString(cr.getColumnIndex(
                    "DESC")));

            invitation.setState(cr.getInt(cr.getColumnIndex(
                    "STATE")));
            result.add(invitation);
            flag = cr.moveToNext();
        }

        cr.close();

        return result;
    }

    public static void updateInvitationStatus(Context context, String userID, int status) {
        // Changes only STATUS of the inviter's row; updateInvitationState changes STATE the same
        // way.
        String selection = "USERID=?";

        String[] args = {userID};

        ContentValues cv = new ContentValues();

        cv.put("STATUS", status);

        context.getContentResolver().update(BAProvider.Invites.contentUri, cv, selection, args);
    }

    public static void updateInvitationState(Context context, String userID, int state) {
        String selection = "USERID=?";
        String[] args = {userID};
        ContentValues cv = new ContentValues();
        cv.put("STATE", state);
        context.getContentResolver().update(BAProvider.Invites.contentUri, cv, selection, args);
    }


    // =======================================
    // 应用
    // =======================================

    public static void saveApp(Context context, BAApp app) {
        // Upserts by app ID. COUNT is not among the values, so an update keeps the count set by
        // updateAppCount, and a new row starts without one.
        String selection = "ID=?";
        String[] args = {app.getAppId()};

        Cursor cursor = context.getContentResolver().query(BAProvider.Apps.contentUri,
                BAProvider.Apps.columns, selection, args, null);

        ContentValues cv = new ContentValues();
        cv.put("ID", app.getAppId());
        cv.put("NAME", app.getAppName());
        cv.put("ICON", app.getIconUrl());
        cv.put("ITEMINDEX", app.getAppOrder());
        cv.put("URL", app.getDownloadUrl());
        cv.put("SHOWINCHATLIST", app.getShowInChatList());
        cv.put("CODE", app.getCode());

        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            context.getContentResolver().insert(BAProvider.Apps.contentUri, cv);
        } else {
            context.getContentResolver().update(BAProvider.Apps.contentUri, cv, selection, args);
            cursor.close();
        }
    }

    public static void updateAppCount(Context context, String code, int count) {
        // Changes COUNT only for an app already stored under this code; an unknown code adds
        // nothing.
        String selection = "CODE=?";
        String[] args = {code};

        Cursor cursor = context.getContentResolver().query(BAProvider.Apps.contentUri,
                BAProvider.Apps.columns, selection, args, null);

        ContentValues cv = new ContentValues();
        cv.put("COUNT", count);

        if (cursor == null || cursor.getCount() == 0) {

        } else {
            context.getContentResolver().update(BAProvider.Apps.contentUri, cv, selection, args);

        }
        cursor.close();
    }

    /**
     * 根据App Code 获取App信息
     */
    public static BAApp getAppByCode(Context context, String code) {
        // A null cursor gives an empty BAApp, no matching row gives null, and a match gives the
        // first row's fields, so callers must handle both an empty object and null.
        Log.i("BADataHelper", "getAppByCode: " + code);
        String selection = "CODE=?";
        String[] args = {code};
        BAApp app = new BAApp();

        Cursor cursor = context.getContentResolver().query(BAProvider.Apps.contentUri,
                BAProvider.Apps.columns, selection, args, null);

        if (cursor == null) {
            return app;
        }

        if (cursor.moveToFirst()) {
            if (cursor.getCount() != 0) {
                app.setAppId(cursor.getString(
                        cursor.getColumnIndex("ID")));

                app.setAppName(cursor.getString(
                        cursor.getColumnIndex("NAME")));

                app.setIconUrl(cursor.getString(
                        cursor.getColumnIndex("ICON")));

                app.setAppOrder(cursor.getInt(
                        cursor.getColumnIndex("ITEMINDEX")));

                app.setDownloadUrl(cursor.getString(
                        cursor.getColumnIndex("URL")));

                app.setShowInChatList(cursor.getInt(
                        cursor.getColumnIndex("SHOWINCHATLIST")));

                app.setCode(cursor.getString(
                        cursor.getColumnIndex("CODE")));

                app.setCount(cursor.getInt(
                        cursor.getColumnIndex("COUNT")));
            }
        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        return app;
    }

    public static void deleteAppMsgs(Context context, String code) {
        // Deletes every Mails row with this APPCODE, whatever its TYPE; their attachments stay in
        // Files.
        String selection = "APPCODE=?";
        String[] args = {code};
        context.getContentResolver().delete(BAProvider.Mails.contentUri, selection, args);
    }

    // A stored message's revoke state, as the app marks a revoked message: its type, subject and
    // who revoked it (in EXTDATA).
    public static void setMsgType(Context context, String msgID, int type) {
        updateMessageColumn(context, BAProvider.Mails.contentUri, msgID, "TYPE", type);
    }

    public static void setMsgSubject(Context context, String msgID, String subject) {
        updateMessageColumn(context, BAProvider.Mails.contentUri, msgID, "SUBJECT", subject);
    }

    public static void setMsgRevokeInfo(Context context, String msgID, String info) {
        updateMessageColumn(context, BAProvider.Mails.contentUri, msgID, "EXTDATA", info);
    }

    /**
     * Same as setMsgType, on the group Messages table.
     */
    public static void setGroupMsgType(Context context, String msgID, int type) {
        updateMessageColumn(context, BAProvider.Messages.contentUri, msgID, "TYPE", type);
    }

    /**
     * Same as setMsgSubject, on the group Messages table.
     */
    public static void setGroupMsgSubject(Context context, String msgID, String subject) {
        updateMessageColumn(context, BAProvider.Messages.contentUri, msgID, "SUBJECT", subject);
    }

    /**
     * Updates one column of the row with this _id; the value is put as its String form, so an int
     * type is written as text such as "3", and the column's own type decides how SQLite stores it.
     */
    private static void updateMessageColumn(Context context, android.net.Uri uri, String msgID, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        context.getContentResolver().update(uri, values, "_id=?", new String[]{msgID});
    }
}
