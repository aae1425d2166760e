/*
 * Keeps the local organization data, meaning departments, users and their relations, in
 * content-provider tables and handles organization-related server replies. A full tree comes
 * either from syncOrg, which fetches JSON over HTTP on a new thread, or from pushed replies run on
 * a single-thread executor; both full-tree paths rewrite the tables, save sync id 1, clear the
 * syncing flag and request group notices. Other replies update single users or apps, or go
 * straight to the listener. Sync ids are stored per ssid and user id taken from SdkManager's login
 * info, so a login must be in place first.
 */
package com.bellelin.basdk.friend;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.request.ChangeStatus;
import com.bellelin.basdk.cmd.request.KeepAlive;
import com.bellelin.basdk.cmd.request.SyncRequest;
import com.bellelin.basdk.cmd.model.ChangeStatusParams;
import com.bellelin.basdk.cmd.model.GroupNoticeRequest;
import com.bellelin.basdk.cmd.request.model.KeepAliveParams;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseGOI;
import com.bellelin.basdk.cmd.response.BAResponseGOM;
import com.bellelin.basdk.cmd.response.BAResponseGUI;
import com.bellelin.basdk.cmd.response.BAResponseGetApp;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GAO;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GAO_BEAN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GOUI;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BADatabaseManager;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.OrgCallback;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.HttpUtils;
import com.bellelin.basdk.util.Logger;
import com.bellelin.basdk.util.crypto.CodecUtils;
import com.bellelin.basdk.util.crypto.FieldCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OrgManager extends BaseHandler implements OrgCallback {

    /**
     * Set by syncOrg and cleared on every path that ends a full-tree sync, failures included; the
     * pushed-tree path also clears it.
     */
    private boolean syncing;

    /**
     * 线程池
     */
    private ExecutorService executor;

    /**
     * The single thread handles pushed tree and user replies in arrival order, one at a time, off
     * the thread that calls handleCommand.
     */
    public OrgManager(BAResponseListener listener, Context context) {
        super(listener, context);
        executor = Executors.newSingleThreadExecutor();
    }

    public void stop() {
    }

    public boolean isSyncing() {
        return syncing;
    }

    private final String serverUrl = "http://203.0.113.1:8000/";
    
    /**
     * The stored sync id is read on the calling thread before the fetch starts, and each call
     * starts its own Thread rather than using the executor.
     */
    public synchronized void syncOrg() {
        syncing = true;
        String saasId = SdkManager.getInstance().getLoginInfo().getSsid();
        String userId = SdkManager.getInstance().getLoginInfo().getUserID();
        String syncOrType = BADatabaseManager.getInstance().getSyncId(saasId, userId, 1);
        final String finalOrType = syncOrType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("开始请求组织架构");
                String url = BAUtils.getWebServerUrl() + "/imapp/depts";
                String param = "uid=" + BAIMManager.getInstance().getLoginInfo().getUserID();

                String json = HttpUtils.httpGet(url, param);
                Log.i("BAOrgManager", "run: " + BAUtils.getWebServerUrl());
                try {
                    // A body not starting with "{" is taken as Base64 text and decoded with the
                    // codec chosen by the msgencrypt login property, "1" or "2"; any other value
                    // passes it unchanged to Gson.
                    if (!json.startsWith("{")) {
                        if (BAIMManager.getInstance().getLoginInfo().getProperty("msgencrypt").equals("1")) {
                            byte[] bslEnc = FieldCodec.crypt(Base64.decode(json, Base64.DEFAULT), "".getBytes(), 2);
                            json = new String(bslEnc);
                            Logger.log("" + json);
                        } else if (BAIMManager.getInstance().getLoginInfo().getProperty("msgencrypt").equals("2")) {
                            byte[] bslEnc = CodecUtils.crypt(Base64.decode(json, Base64.DEFAULT), "".getBytes(), 0);
                            json = new String(bslEnc);
                            Logger.log("" + json);
                        }
                    }
                    BAResponseNTE_GAO_BEAN brgb = new Gson().fromJson(json.trim(), BAResponseNTE_GAO_BEAN.class);
                    // A sync id other than the stored one triggers a full rewrite; an equal one
                    // skips all writes and reports the parsed bean straight away.
                    if (!brgb.getSync_id().equals(finalOrType)) {
                        onGetEntireOrg(brgb);
                    } else {
                        syncing = false;
                        listener.onEntireOrgBeanDone(brgb);
                    }
                } catch (Exception e) {
                    // Any failure here, such as a null body or JSON Gson can't parse, takes the
                    // null path, which clears syncing and reports null to the listener.
                    onGetEntireOrg((BAResponseNTE_GAO_BEAN) null);
                    Log.i("BAOrgManager", "run: ", e);
                }

            }
        }).start();
    }

    public void refreshOrg() {
        stop();
    }

    /**
     * Both times are passed through unchanged and the notice flag is always "0".
     */
    public void requestGroupNotice(String lastGroupNoticeTime, String lastPrivateNoticeTime) {
        GroupNoticeRequest gn = new GroupNoticeRequest();
        gn.setLastGroupNoticeTime(lastGroupNoticeTime);
        gn.setNoticeFlag("0");
        gn.setLastPrivateNoticeTime(lastPrivateNoticeTime);

        sendCommand(new SyncRequest(gn));
    }

    public void sendChangeStatus(String userId, String status) {
        ChangeStatusParams csp = new ChangeStatusParams();
        csp.setUserId(userId);
        csp.setStatus(status);

        sendCommand(new ChangeStatus(csp));
    }

    public void requestOrgTree() {
        sendCommand(new KeepAlive(new KeepAliveParams()));
    }

    /**
     * Tree (815) and user (816) pushes are queued on the executor and the method returns before
     * they are processed; the other cases run on the caller's thread. For request objects, codes
     * 200 to 203 are claimed and anything else returns false.
     */
    @Override
    public boolean handleCommand(BaseCommand command) {
        if (command instanceof BAResponse) {
            BAResponse response = (BAResponse) command;
            int cmdType = response.getCmdCode();

            switch (cmdType) {
                case 200:
                    return true;
                case 201:
                    onGetOrgMembers(new BAResponseGOM(response));
                    return true;
                case 202:
                    onGetOrgInfo(new BAResponseGOI(response));
                    return true;
                case 203:
                    return true;
                case 205:
                    onGetUserInfo(new BAResponseGUI(response));
                    break;

                case 264:
                    // 获取移动应用
                    onGetApp(new BAResponseGetApp(response));
                    break;
                case 815:
                    // 组织架构树信息返回
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BAResponseNTE_GAO rgao = new BAResponseNTE_GAO(response);
                            onGetEntireOrg(rgao);
                        }
                    });
                    return true;
                case 816:
                    // 组织架构用户返回
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BAResponseNTE_GOUI naou = new BAResponseNTE_GOUI(response);
                            onGetOrgUsers(naou);
                        }
                    });
                    return true;
            }
        } else if (command instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
            com.bellelin.basdk.cmd.request.BaseCommand qc = (com.bellelin.basdk.cmd.request.BaseCommand) command;
            short cmdCode = qc.getCmdCode();
            switch (cmdCode) {
                case 200:
                    return true;
                case 201:
                    return true;
                case 202:
                    return true;
                case 203:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Applies the reply's own batch of operations, then bulk-replaces departments and relations
     * and saves sync id 1. Any exception is printed and swallowed, so syncing is cleared, notices
     * are requested and the listener is called even after a failed write.
     */
    @Override
    public void onGetEntireOrg(BAResponseNTE_GAO command) {
        Logger.log("start onGetEntireOrg");

        String saasId = SdkManager.getInstance().getLoginInfo().getSsid();
        String userId = SdkManager.getInstance().getLoginInfo().getUserID();

        try {
            context.getContentResolver().applyBatch(BAProvider.authority, command.getOps());
            new BADataHelper(context);
            BADataHelper.bulkReplace(BAProvider.Categories.tableName,
                    command.getOrgList());

            initUsers();

            BADataHelper.bulkReplace(BAProvider.UserRelations.tableName, command.getRelationList());
            BADatabaseManager.getInstance().saveSyncId(saasId, userId, 1, command.getSyncID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        syncing = false;
        // Flag "1" resets stored sync id 2 to "0" and requests all notices; otherwise stored sync
        // id 2 is sent as the last private notice time.
        if ("1".equals(command.getFlag())) {
            BADatabaseManager.getInstance().saveSyncId(saasId, userId, 2, "0");
            requestGroupNotice("0", "0");
        } else {
            String or = BADatabaseManager.getInstance().getSyncId(saasId, userId, 2);
            requestGroupNotice("0", or);
        }

        Logger.log("end onGetEntireOrg");
        listener.onEntireOrgDone(command);

    }

    @Override
    public void onGetEntireOrg(BAResponseNTE_GAO_BEAN command) {
        // Null comes from a failed fetch in syncOrg and is passed on to the listener as it is.
        if (command == null) {
            syncing = false;
            listener.onEntireOrgBeanDone(command);
            return;
        }
        Logger.log("start onGetEntireOrg");
        String saasId = SdkManager.getInstance().getLoginInfo().getSsid();
        String userId = SdkManager.getInstance().getLoginInfo().getUserID();

        ArrayList<ContentValues> deptList = new ArrayList<ContentValues>();
        ArrayList<ContentValues> userList = new ArrayList<ContentValues>();
        ArrayList<ContentValues> relationList = new ArrayList<ContentValues>();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // The three deletes clear departments, relations and users in one batch before any row
        // below is written, so no rows from an earlier tree remain apart from those initUsers adds
        // back.
        ops.add(ContentProviderOperation.newDelete(BAProvider.Categories.contentUri)
                .build());
        ops.add(ContentProviderOperation.newDelete(BAProvider.UserRelations.contentUri)
                .build());
        ops.add(ContentProviderOperation.newDelete(BAProvider.Users.contentUri)
                .build());

        // Top-level departments start with an empty parent id and an empty path.
        collectDepts(deptList, userList, relationList, "", "", command.getData());

        try {
            context.getContentResolver().applyBatch(BAProvider.authority, ops);
            new BADataHelper(context);
            BADataHelper.bulkReplace(BAProvider.Categories.tableName,
                    deptList);

            initUsers();

            BADataHelper.bulkReplace(BAProvider.Users.tableName, userList);
            BADataHelper.bulkReplace(BAProvider.UserRelations.tableName, relationList);
            BADatabaseManager.getInstance().saveSyncId(saasId, userId, 1, command.getSync_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        syncing = false;
        // Unlike the pushed-tree path, notices are always requested from scratch with both times
        // "0".
        requestGroupNotice("0", "0");

        Logger.log("end onGetEntireOrg");
        listener.onEntireOrgBeanDone(command);

    }

    /**
     * Flattens the department tree depth-first into the three lists: one row per department, and
     * for each user of a department one user row and one relation row. Example: top department 10
     * with sub-department 20 gives paths ";[10]" and ";[10];[20]", and a user of 20 gets relation
     * parent 20 with ExtData ";[10];[20]". A user listed in two departments yields two user rows
     * and two relations.
     */
    private void collectDepts(ArrayList<ContentValues> deptList, ArrayList<ContentValues> userList
            , ArrayList<ContentValues> relationList, String parentId, String path, List<BAResponseNTE_GAO_BEAN.DeptBean> deptBeen) {
        if (deptBeen == null || deptBeen.size() <= 0) {
            return;
        }
        for (BAResponseNTE_GAO_BEAN.DeptBean deptBean : deptBeen) {
            ContentValues deptValue = new ContentValues();
            deptValue.put("_id", deptBean.getDept_id());
            deptValue.put("PARENTID", parentId);
            deptValue.put("NAME", deptBean.getName());
            deptValue.put("ITEMINDEX", deptBean.getOrder_id());
            deptList.add(deptValue);
            String localPath = path + ";[" + deptBean.getDept_id() + "]";
            for (BAResponseNTE_GAO_BEAN.DeptBean.UsersBean user : deptBean.getUsers()) {
                ContentValues userValue = new ContentValues();
                userValue.put("_id", user.getUserid());
                userValue.put("NAME", user.getName());
                userValue.put("SAASID", SdkManager.getInstance().getLoginInfo().getSsid());
                userList.add(userValue);

                ContentValues relationValue = new ContentValues();
                relationValue.put("PARENTID", deptBean.getDept_id());
                relationValue.put("SAASID",
                        SdkManager.getInstance().getLoginInfo().getSsid());
                relationValue.put("TYPE", "1");
                relationValue.put("USERID", user.getUserid());
                relationValue.put("ITEMINDEX", user.getOrder_id());
                relationValue.put("ExtData", localPath);
                relationList.add(relationValue);
            }
            // The recursion passes this department as parent and its path as prefix; a null or
            // empty sub list ends that branch.
            collectDepts(deptList, userList, relationList, deptBean.getDept_id(), localPath, deptBean.getSub_dept());
        }
    }

    /**
     * Ensures user rows with ids "1" to "4" exist, inserting each missing one with an empty name
     * and the current ssid; existing rows are left untouched.
     */
    private void initUsers() {
        Map<String, String> testUser = new HashMap<String, String>();
        testUser.put("1", "");
        testUser.put("2", "");
        testUser.put("3", "");
        testUser.put("4", "");
        for (Map.Entry<String, String> user : testUser.entrySet()) {
            String key = user.getKey();
            String value = user.getValue();


            String ss_id = SdkManager.getInstance().getLoginInfo().getSsid();
            BAUser mUser = BADataHelper.getUserById(context, key);
            if (mUser == null) {
                mUser = new BAUser();
                mUser.setID(key);
                mUser.setName(value);
                mUser.setSsid(ss_id);
                BADataHelper.insertUser(context, mUser);
            }
        }
    }

    @Override
    public void onGetOrgMembers(BAResponseGOM command) {
        listener.onGroupOrgMembersFetched(command);
    }

    @Override
    public void onGetOrgInfo(BAResponseGOI command) {
        listener.onGroupOrgInfoFetched(command);
    }

    /**
     * Bulk-replaces user rows from the reply, sends a default-status change for the current user
     * if that user was not in the list, then saves sync id 2.
     */
    @Override
    public void onGetOrgUsers(BAResponseNTE_GOUI command) {
        String saasId = SdkManager.getInstance().getLoginInfo().getSsid();
        String userId = SdkManager.getInstance().getLoginInfo().getUserID();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        boolean have = false;
        for (BAUser user : command.getUserList()) {

            // have is set when any listed user has the logged-in user's id; an empty list leaves
            // it false.
            if (user.getID().equals(BAIMManager.getInstance().getLoginInfo().getUserID())) {
                have = true;
            }
            user.setSsid(saasId);
            ContentValues cv = new ContentValues();
            cv.put("", user.getLogin());
            cv.put("", user.getPic());
            cv.put("JOB", user.getJob());
            cv.put("", user.getSex());
            cv.put("NAME", user.getName());
            cv.put("NOTE", user.getNote());
            cv.put("EMAIL", user.getEmail());
            cv.put("LOGIN", user.getLogin());
            cv.put("STATUS", user.getStatus());
            cv.put("NAMESP", user.getNameSp());
            cv.put("MOBILE", user.getMobile());
            cv.put("OPHONE", user.getOfficePhone());
            cv.put("SAASID", user.getSsid());
            cv.put("BIRTHDAY", user.getBirthday());
            cv.put("NAMEALLSP", user.getNameAllSp());
            cv.put("JOBNUMBER", user.getJobNumber());
            cv.put("ROOMNUMBER", user.getRoomNumber());
            cv.put("SHORTNUMBER", user.getShortNumber());
            cv.put("USERSTATUS", user.getUserStatus());
            cv.put("LEVEL", user.getLevel());
            cv.put("", user.getID());
            String[] whereArgs = new String[]{user.getID()};
            //数据库持久化
            contentValues.add(cv);
        }

        // 数据库一次性更新
        new BADataHelper(context);
        BADataHelper.bulkReplace(
                BAProvider.Users.tableName,
                contentValues);
        if (!have) {
            sendChangeStatus(BAIMManager.getInstance().getLoginInfo().getUserID(),
                    BAUser.DEFAULT_STATUS);
        }
        try {
            context.getContentResolver().applyBatch(
                    BAProvider.authority,
                    operations);
            // The sync id is saved only if the batch succeeds; a failure is printed and the
            // listener is still called.
            BADatabaseManager.getInstance().saveSyncId(saasId, userId, 2, command.getSyncId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onAllGroupsFetched(command);
    }

    @Override
    public void onGetUserInfo(BAResponseGUI command) {
        // A reply that isn't correct is dropped without notifying the listener.
        if (!command.isCorrect())
            return;

        Map<String, String> infos = command.getInfosMap();

        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();

            // Keys with no column in COLUMN_MAP, or mapped to an empty name, are left out of the
            // row.
            String colString = BAUser.COLUMN_MAP.get(key);

            if (!TextUtils.isEmpty(colString)) {
                cv.put(colString, val);
            }
        }

        String selection = "_id=?";
        String[] selectionArgs = new String[]{command.getUserID()};

        Cursor cursor = context.getContentResolver().query(
                BAProvider.Users.contentUri, BAProvider.Users.columns, selection,
                selectionArgs, null);
        // Existence is decided by a query on _id; the cursor is closed before the write, and a
        // null cursor counts as no row, leading to an insert.
        boolean isExisting = cursor != null && cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }

        if (isExisting) {
            context.getContentResolver().update(BAProvider.Users.contentUri, cv, selection,
                    selectionArgs);
        } else {
            // _id is added only for an insert; an update leaves it out of the values and matches
            // the row through the selection.
            cv.put("_id", command.getUserID());
            context.getContentResolver().insert(BAProvider.Users.contentUri, cv);
        }
        // The screens read the user again on the broadcast: not the cached copy of before.
        BADataHelper.evictUser(command.getUserID());

        listener.onUserInfoFetched(command);
    }

    @Override
    public void onGetApp(BAResponseGetApp command) {
        List<BAApp> apps = BAResponseGetApp.parseXml(command.getContent());
        // Apps are saved one at a time in list order before the listener is told.
        for (int i = 0; i < apps.size(); i++) {
            BAApp app = apps.get(i);
            BADataHelper.saveApp(context, app);
        }

        listener.onAppListFetched(command);
    }

}
