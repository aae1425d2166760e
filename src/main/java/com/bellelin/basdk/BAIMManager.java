/*
 * Gives the app one process-wide entry point to a bound messaging service. init stores the
 * context, registers a receiver for the service's login, directory-sync and shield broadcasts, and
 * binds the service, whose binder later fills the shared service field. Most public methods
 * validate arguments, check isOnline and forward to that service, returning -3 for bad arguments,
 * -4 when not online and -5 when the remote call fails. The build and send methods stamp outgoing
 * one-to-one or group records with the corrected clock and the logged-in identity, write them and
 * their attachment rows through BADataHelper, then pass the service only the message id. Builders
 * read login info from the loginOK broadcast or the Base64 parcel saved in SharedPreferences, so
 * init and a completed login must come before any builder runs.
 */
package com.bellelin.basdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAFriendMsg;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupCreator;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAShield;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.message.AtElement;
import com.bellelin.basdk.message.BAMsgBodyPart;
import com.bellelin.basdk.message.BtfMessage;
import com.bellelin.basdk.message.FileElement;
import com.bellelin.basdk.message.LocationElement;
import com.bellelin.basdk.message.MergeElement;
import com.bellelin.basdk.message.OriginalElement;
import com.bellelin.basdk.message.SharpElement;
import com.bellelin.basdk.message.TextElement;
import com.bellelin.basdk.service.BAIMainService;
import com.bellelin.basdk.service.BAMainService;
import com.bellelin.basdk.service.BAStepService;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.BAHelper;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;
import com.bellelin.basdk.util.RichText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BAIMManager {
    /**
     * Remote interface from the bound service. It stays null until onServiceConnected assigns it,
     * and every wrapper below reaches the service only through this field.
     */
    private BAIMainService service;
    private BAStepService stepService;
    /**
     * Set from the service when the loginOK broadcast arrives. Builders read the time difference
     * and ssid straight from this field, while the user id and name go through getLoginInfo, which
     * falls back to the stored copy.
     */
    private BALoginInfo loginInfo;
    /**
     * Filled only after the directory-sync broadcast, by looking up the login user id in the local
     * database.
     */
    private BAUser selfUser;
    /**
     * Guards init so the receiver is registered and the service bound once, although each init
     * call still replaces context.
     */
    private boolean initialized;
    private Context context;
    private static BAIMManager instance = null;
    /**
     * Makes a repeated registerReceiver call return before it registers the same receiver a second
     * time.
     */
    private boolean receiverRegistered;
    /**
     * Replaced as a whole by each getShield broadcast and returned as is by getShieldList; null
     * until the first such broadcast arrives.
     */
    private ArrayList<BAShield> shieldList;
    private ServiceConnection stepServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            // asInterface turns the raw binder into the typed proxy that every wrapper then calls
            // through the service field.
            service = BAIMainService.Stub.asInterface(boundService);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("hhhhh", "BAIM onReceive: " + action);
            // The three branches match the three actions added in registerReceiver; any other
            // action is ignored.
            if (action.equals("com.bellelin.imm.loginOK")) {
                try {
                    // The fresh login info is fetched from the service and written to
                    // SharedPreferences before the follow-up broadcast, so getLoginInfo can later
                    // rebuild it from the saved copy when the field is empty.
                    loginInfo = service.getLoginInfo();
                    saveLoginInfo(context);
                    // Settings are loaded before loginOKII is sent, so receivers of that second
                    // broadcast see the loaded values.
                    SettingsStore.getInstance().load(context);
                    context.sendBroadcast(new Intent("com.bellelin.imm.loginOKII"));
                } catch (RemoteException e) {
                    Logger.error("BAActions.ACTION_LOGIN_OK", e);
                }
            } else if (action.equals("com.bellelin.imm.getEntireOrgDone")) {
                // 同步通讯录完成后，获取本人userid
                if (loginInfo == null) {
                    // Without login info there is no user id to look up, so selfUser keeps its
                    // previous value.
                    return;
                }
                String userid = loginInfo.getUserID();
                if (userid == null || TextUtils.isEmpty(userid)) {
                    return;
                }
                // The lookup uses the local database, which the sync broadcast has just refreshed;
                // an id missing there leaves selfUser null.
                selfUser = BADataHelper.getUserById(context, userid);
            } else if (action.equals("com.bellelin.imm.getShield")) {
                // Replaces the cached list with the broadcast's parcelable array; a broadcast
                // without that extra sets the list to null.
                shieldList = intent.getParcelableArrayListExtra("shieldList");
            }
        }
    };

    /**
     * Stores the current loginInfo as a marshalled parcel in Base64 under the LOGININFO_SP key, in
     * a private preferences file named after the package; apply writes to disk asynchronously.
     */
    private void saveLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String str = parcelToBase64(loginInfo);
        sp.edit().putString("LOGININFO_SP", str).apply();
    }

    /**
     * Reverses saveLoginInfo. An absent or empty entry gives null; otherwise the string is decoded
     * through parseParcelable with BALoginInfo.CREATOR.
     */
    private BALoginInfo loadLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String str = sp.getString("LOGININFO_SP", "");
        if (str == null || str.isEmpty()) {
            return null;
        }
        return BAIMManager.parseParcelable(str, BALoginInfo.CREATOR);
    }

    /**
     * Removes only the LOGININFO_SP key, so getLoginInfo returns null afterwards unless the
     * in-memory loginInfo is still set.
     */
    private void clearLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().remove("LOGININFO_SP").apply();
    }

    /**
     * Writes the object into a pooled Parcel and takes its raw bytes with marshall. The bytes are
     * encoded with the default Base64 flags, which insert line breaks. The Parcel is recycled only
     * after the bytes have been copied out.
     */
    private String parcelToBase64(Parcelable object) {
        android.os.Parcel p = android.os.Parcel.obtain();
        object.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        String bs = Base64.encodeToString(bytes, 0);
        p.recycle();
        return bs;
    }

    public static Parcel bytesToParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound to 0 for
        // the creator to read from the first byte.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Inverse of parcelToBase64: the Base64 bytes become a Parcel, the creator rebuilds the
     * object, and the Parcel is recycled once the object has read its fields.
     */
    public static <T> T parseParcelable(String data, Parcelable.Creator<T> creator) {
        byte[] bytes = Base64.decode(data, 0);
        Parcel parcel = bytesToParcel(bytes);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private BAIMManager() {
    }

    public Context getContext() {
        return context;
    }

    /**
     * Prefers the in-memory copy from the loginOK broadcast. Otherwise it decodes the saved copy
     * on every call, so it returns null when nothing was ever saved. context must already be set
     * by init.
     */
    public BALoginInfo getLoginInfo() {
        if (loginInfo != null) {
            return loginInfo;
        } else {
            // 未收到登录广播时，读取本地保存的登录信息
            return loadLoginInfo(context);
        }
    }

    /**
     * Creates the single instance lazily. synchronized means two threads racing on first use share
     * one object.
     */
    public static synchronized BAIMManager getInstance() {
        if (instance == null) {
            instance = new BAIMManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The context is replaced on every call, even when initialized is already true, so
        // database and broadcast calls use the latest caller's context.
        this.context = context;
        if (initialized) {
            return;
        }
        registerReceiver();
        bindMainService();
        initialized = true;
    }

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.loginOK");
        intentFilter.addAction("com.bellelin.imm.getEntireOrgDone");
        intentFilter.addAction("com.bellelin.imm.getShield");
        // On TIRAMISU and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; older platforms use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        receiverRegistered = true;
    }

    /**
     * Binding is asynchronous: service stays null until onServiceConnected runs. In the meantime,
     * methods that check isOnline or service first return -4 or -5.
     */
    private void bindMainService() {
        // Binding is skipped when a service proxy already exists; BIND_AUTO_CREATE starts
        // BAMainService if it is not running.
        if (service == null) {
            Intent serviceIntent = new Intent(context, BAMainService.class);
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (stepService == null) {
        }

    }

    /**
     * An unbound service and a failed remote call both read as offline, so callers cannot tell the
     * two apart.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        try {
            if (service == null) {
                return false;
            }
            isOnline = service.isOnline();
        } catch (RemoteException e) {
            Logger.error("isOnline()", e);
        }

        return isOnline;
    }

    /**
     * @param params 登录参数
     * @return 服务返回的结果；
     * -3 如果 <code>params</code> 为空或 {@link BALoginParams#isValid()} 返回 <code>false</code>；
     * -5 如果运行服务时出错；
     * -1 如果已经在线。
     */
    public int login(BALoginParams params) {
        // Checks run in this order, so invalid params report -3 even while online. isOnline is
        // false for an unbound service, so the null check still matters after it.
        if (params == null || !params.isValid()) {
            return -3;
        }
        if (isOnline()) {
            return -1;
        }
        if (service == null) {
            return -5;
        }
        try {
            return service.login(params);
        } catch (RemoteException e) {
            Logger.error("login()", e);
            return -5;
        }
    }

    /**
     * Calls the service without an isOnline check, so it can run before login; a RemoteException
     * leaves the -5 starting value as the result.
     */
    public int getMessageCode(String softwareID, String telNo) {
        int res = -5;
        try {
            res = service.getMessageCode(softwareID, telNo);
        } catch (RemoteException e) {
            Logger.error("getMessageCode()", e);
        }
        return res;
    }

    /**
     * Starts a full directory fetch in the service. The receiver reacts to the later
     * getEntireOrgDone broadcast by filling selfUser.
     */
    public int getEntireOrg() {
        if (!isOnline()) {
            return -4;
        }
        int res = -5;
        try {
            res = service.getEntireOrg();
        } catch (RemoteException e) {
            Logger.error("getEntireOrg()", e);
        }
        return res;
    }

    /**
     * Unlike getEntireOrg, a RemoteException returns -5 directly instead of keeping a preset
     * result.
     */
    public int getOrgState() {
        if (!isOnline()) {
            return -4;
        }
        int state = 0;
        try {
            state = service.getOrgState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return state;
    }

    /**
     * Each call generates a new GUID, so repeating a call with the same arguments submits a second
     * record; there is no online check.
     */
    public int sendTextRecord(String content, String fromId, String title, String callId) {
        int id = 0;
        try {
            id = service.sendTextRecord(content, fromId, title, callId, BAUtils.newGuid());
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return id;
    }

    /**
     * No argument or online checks run. A RemoteException gives -5; any other result is the
     * service's.
     */
    public int sendRecord(String fromId, String callId, String isCallUp) {
        int res = 0;
        try {
            res = service.setGroupNickname(fromId, callId, isCallUp);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Passes the friend message as is, with no null or online check.
     */
    public int sendFriendMsg(BAFriendMsg msg) {
        int res = 0;
        try {
            res = service.sendFriendMessage(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Requires online state; any service result, including a negative one, is returned unchanged.
     */
    public int updateMessage(String msgID, String callID) {
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.updateMessage(msgID, callID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Returns false both when the service is unbound and when the remote call fails.
     */
    public boolean isUpdatingOrg() {
        boolean isUpdating = false;
        try {
            if (service == null) {
                return false;
            }
            isUpdating = service.isUpdatingOrg();
        } catch (RemoteException e) {
            Logger.error("isUpdatingOrg()", e);
        }
        return isUpdating;
    }

    /**
     * Same service call and result codes as getEntireOrg.
     */
    public int syncOrg() {
        if (!isOnline()) {
            return -4;
        }
        int res = -5;
        try {
            res = service.getEntireOrg();
        } catch (RemoteException e) {
            Logger.error("getEntireOrg()", e);
        }
        return res;
    }

    /**
     * A null or empty list is rejected before the online check, so it returns -3 even when
     * offline.
     */
    public int addContacts(List<String> list) {
        if (list == null || list.size() == 0) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.addContacts(list);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Wraps the single id in a one-element list, so it goes through the same validation and
     * service call as addContacts.
     */
    public int addContact(String id) {
        if (TextUtils.isEmpty(id)) {
            return -3;
        }
        List<String> contacts = new ArrayList<>(1);
        contacts.add(id);
        return addContacts(contacts);
    }

    /**
     * Every failure (empty id, offline or remote error) returns 0, so a failure looks the same as
     * a real status of 0. getUserStatus makes the same service call but returns a separate code
     * for each failure.
     */
    public int getContactStatus(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        if (!isOnline()) {
            return 0;
        }
        int res = 0;
        try {
            res = service.getUserStatus(userId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return res;
        }
        return res;
    }

    /**
     * @param msgText 要发送的消息
     * @param user    接收者
     * @return 已保存并提交发送的消息，参数无效时返回null
     */
    public BAMessage sendNormalMessage(String msgText, BAUser user, boolean isAddOrder, boolean burn_after_read, String order) {
        if (TextUtils.isEmpty(msgText) || user == null) {
            return null;
        }
        BANormalMsg message = buildTextMsg(msgText, user);
        // The order flag and subject are applied first. When burn_after_read is also true, its
        // setFlag and setSubject calls run afterwards on the same message.
        if (isAddOrder) {
            message.setFlag(131072);
            message.setSubject(order);
        }

        if (burn_after_read) {
            message.setFlag(16777216);
            message.setSubject("[阅后即焚]");
        }

        // An offline message is still saved and still handed to the service; status 2 is the same
        // value written back when the remote send fails.
        if (!isOnline()) {
            message.setStatus(2);
        }
        // The service receives only the message id, so the message row and its text attachment are
        // written first. The text is stored with source type 10003, the type attachMediaFiles
        // gives to TextElement parts.
        saveMessage(message);
        saveAttach(message, msgText, 10003);

        try {
            service.sendNormalMessage(message.getId());
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
            // Only the database row is set to status 2; the returned object keeps the status it
            // had before the call.
            BADataHelper.updateNormalMsgStatus(context, message.getId(), 2);
        }

        return message;
    }

    /**
     * @param msgText 要发送的消息
     * @param user    接收者
     * @return 已保存并提交发送的消息，参数无效时返回null
     */
    public BAMessage replyNormalMessage(String msgText, BAUser user, BAMessage msg) {
        // Only the text and recipient are checked. msg must be non-null, because its id and sender
        // name are read to build the quote.
        if (TextUtils.isEmpty(msgText) || user == null) {
            return null;
        }
        BANormalMsg message = buildReplyMsg(msgText, user, msg);

        if (!isOnline()) {
            message.setStatus(2);
        }

        // The quote string is the id and sender name joined by a semicolon: id m1 with name N
        // gives m1;N. buildReplyMsg builds the same string into the body's OriginalElement.
        String content = msg.getId() + ";" + msg.getFromName();

        // Two attachment rows are written, the reply text as 10003 and the quote as 10006, the
        // same types attachMediaFiles gives to TextElement and OriginalElement.
        saveMessage(message);
        saveAttach(message, msgText, 10003);
        saveAttach(message, content, 10006);

        try {
            service.sendNormalMessage(message.getId());
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
            BADataHelper.updateNormalMsgStatus(context, message.getId(), 2);
        }

        return message;
    }

    /**
     * The string goes unchanged to updateNormalMsgStatus and to the service's sendNormalMessage,
     * where the other send path passes a message id. When offline, it sets that row to status 2
     * and shows a short toast before returning -4.
     */
    public int sendTextMessage(String msgText) {
        if (TextUtils.isEmpty(msgText)) {
            return -3;
        }
        if (!isOnline()) {
            BADataHelper.updateNormalMsgStatus(BAIMManager.getInstance().getContext(), msgText, 2);
            Toast.makeText(BAIMManager.getInstance().getContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
            return -4;
        }
        int res = -5;
        try {
            res = service.sendNormalMessage(msgText);
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
            BADataHelper.updateNormalMsgStatus(BAIMManager.getInstance().getContext(), msgText, 2);
        }
        return res;

    }

    /**
     * Sends an already built message object to a user directly, with no local save.
     */
    public int sendMessage(BAMessage msg, BAUser user) {
        if (msg == null || user == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = -5;
        try {
            res = service.sendMessageToUser(msg, user);
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
        }
        return res;
    }

    /**
     * Group counterpart of sendNormalMessage: builds a type 11 group record, saves it with a 10003
     * text attachment and passes its id to the service. Null comes back only for empty text or a
     * null group.
     */
    public BAMessage sendGroupMessage(String msgText, BAGroup group) {
        if (TextUtils.isEmpty(msgText) || group == null) {
            return null;
        }
        BAMessage message = buildGroupTextMsg(msgText, group);
        if (!isOnline()) {
            message.setStatus(2);
        }

        saveMessage(message);
        saveAttach(message, msgText, 10003);

        try {
            service.sendGroupMessage(message.getId());
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
            BADataHelper.updateGroupMsgStatus(context, message.getId(), 2);
        }
        return message;
    }

    public BAMessage replyGroupMessage(String msgText, BAGroup to, BAMessage replyTo, RichText text) {
        if (TextUtils.isEmpty(msgText) || to == null) {
            return null;
        }
        // Without a message to quote, this is an ordinary group send.
        if (replyTo == null) {
            return sendGroupMessage(msgText, to);
        }

        // The quote string always contains the semicolon, so it is never empty and
        // buildGroupRichMsg cannot reject it. msgText and to are already checked, so the built
        // message is never null.
        String content = replyTo.getId() + ";" + replyTo.getFromName();

        BAMessage message = buildGroupRichMsg(content, msgText, to, text);

        if (!isOnline()) {
            message.setStatus(2);
        }

        saveMessage(message);
        saveAttach(message, msgText, 10003);
        saveAttach(message, content, 10006);
        try {
            service.sendGroupMessage(message.getId());
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
            BADataHelper.updateGroupMsgStatus(context, message.getId(), 2);
        }
        return message;
    }

    /**
     * Routes a group send by its rich text. Empty rich text, or any quoted message, goes through
     * replyGroupMessage, which falls back to sendGroupMessage when replyTo is null. Only non-empty
     * rich text without a quote uses sendGroupWithAttachments.
     */
    public BAMessage sendGroupReply(String msgText, BAGroup to, BAMessage replyTo, RichText text) {
        if (text == null || to == null || TextUtils.isEmpty(msgText)) {
            return null;
        }
        BAMessage message = null;
        // For example, an empty RichText with replyTo null ends in sendGroupMessage, and a
        // non-empty one with replyTo set ends in buildGroupRichMsg with that rich text.
        if (text.isEmpty() || replyTo != null) {
            message = replyGroupMessage(msgText, to, replyTo, text);
        } else {
            message = sendGroupWithAttachments(text, to, msgText);
        }
        return message;
    }


    /**
     * Sends an already built message plus a JSON string straight to the service's
     * sendMessageToGroup, with no local save.
     */
    public int sendMessageWithFile(BAMessage message, String json) {
        if (message == null || TextUtils.isEmpty(json)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = -5;
        try {
            res = service.sendMessageToGroup(message, json);
        } catch (RemoteException e) {
            Logger.error("sendNormalMessage()", e);
        }
        return res;
    }

    /**
     * Empty rich text becomes a plain text group send. Otherwise the body comes from the rich
     * text, and one attachment row is written per recognised element instead of a single text row.
     */
    public BAMessage sendGroupWithAttachments(RichText text, BAGroup to, String msgText) {
        if (text == null || to == null || TextUtils.isEmpty(msgText)) {
            return null;
        }
        BAMessage message = null;
        if (text.isEmpty()) {
            message = sendGroupMessage(msgText, to);
        } else {
            message = buildGroupFromBody(text, to, msgText);

            if (!isOnline()) {
                message.setStatus(2);
            }

            saveMessage(message);
            // The attachment rows are written after saveMessage, so their owner id belongs to a
            // saved message, and before the service call, which receives only the id.
            attachMediaFiles(message, text);
            try {
                service.sendGroupMessage(message.getId());
            } catch (RemoteException e) {
                Logger.error("sendNormalMessage()", e);
                BADataHelper.updateGroupMsgStatus(context, message.getId(), 2);
            }
        }
        return message;
    }


    /**
     * Maps each element class to an attachment source type: TextElement 10003, AtElement 10001,
     * SharpElement 10002, OriginalElement 10006. Any other element class gets no row. A text, a
     * mention and another text give three rows, written in list order.
     */
    private void attachMediaFiles(BAMessage msg, RichText text) {
        List<BAMsgBodyPart> body = text.getElements();
        for (BAMsgBodyPart o : body) {
            if (o instanceof TextElement) {
                TextElement e = (TextElement) o;
                saveAttach(msg, e.getText(), 10003);
            } else if (o instanceof AtElement) {
                AtElement a = (AtElement) o;
                saveAttach(msg, a.getText(), 10001);
            } else if (o instanceof SharpElement) {
                SharpElement b = (SharpElement) o;
                saveAttach(msg, b.getText(), 10002);
            } else if (o instanceof OriginalElement) {
                OriginalElement original = (OriginalElement) o;
                saveAttach(msg, original.getText(), 10006);
            }
        }
    }

    /**
     * Each call makes a new attachment with a fresh GUID, owned by the message. attachType copies
     * the message type, which the builders here set to 0 for one-to-one and 11 for group;
     * sourceType carries the caller's kind.
     */
    private void saveAttach(BAMessage msg, String json, int type) {
        BAAttach a = new BAAttach();
        a.setAttachId(BAUtils.newGuid());
        a.setOwnerId(msg.getId());
        a.setAttachType(msg.getType());
        a.setSourceType(type);
        a.setContent(json);
        BADataHelper.insertAttach(context, a);
    }

    /**
     * Group twin of sendTextMessage: the string is used as the group message id for both the
     * status update and the service call.
     */
    public int sendGroupText(String msgText) {
        if (TextUtils.isEmpty(msgText)) {
            return -3;
        }
        if (!isOnline()) {
            BADataHelper.updateGroupMsgStatus(BAIMManager.getInstance().getContext(), msgText, 2);
            Toast.makeText(BAIMManager.getInstance().getContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
            return -4;
        }
        int res = -5;
        try {
            res = service.sendGroupMessage(msgText);
        } catch (RemoteException e) {
            Logger.error("sendGroupMessage()", e);
            BADataHelper.updateGroupMsgStatus(BAIMManager.getInstance().getContext(), msgText, 2);
        }
        return res;

    }

    /**
     * Chooses the table by runtime class; null, or any other BAMessage subclass, is ignored
     * without error. buildGroupHtmlMsg returns a BANormalMsg, so its result goes to the normal
     * table despite type 11.
     */
    public void saveMessage(BAMessage msg) {
        if (msg == null) {
            return;
        }
        if (msg instanceof BANormalMsg) {
            BANormalMsg m = (BANormalMsg) msg;
            BADataHelper.insertNormalMsg(context, m);
        } else if (msg instanceof BAGroupMsg) {
            BAGroupMsg m = (BAGroupMsg) msg;
            BADataHelper.insertGroupMsg(context, m);
        }
    }

    /**
     * Stores the result of buildAttachment, which builds an attachment without saving it; null is
     * ignored.
     */
    public void saveAttachment(BAAttach a) {
        if (a == null) {
            return;
        }
        BADataHelper.insertAttach(context, a);
    }

    /**
     * Null is ignored; otherwise BADataHelper.deleteAttach receives the attachment unchanged.
     */
    public void deleteAttachment(BAAttach a) {
        if (a == null) {
            return;
        }
        BADataHelper.deleteAttach(context, a);
    }

    /**
     * Builds an unsaved outgoing one-to-one text record. A null recipient gives null; empty text
     * leaves the body and subject unset but still fills every other field.
     */
    public BANormalMsg buildTextMsg(String textContent, BAUser tar) {
        if (tar == null) {
            return null;
        }
        BANormalMsg message = new BANormalMsg();
        if (!TextUtils.isEmpty(textContent)) {
            BtfMessage bm = new BtfMessage();
            bm.addElement(new TextElement(textContent));
            message.setBody(bm.toXml());
            // The subject keeps at most the first 80 characters, while the body keeps the full
            // text: a 100-character text gives characters 0 to 79 as the subject.
            if (textContent.length() > 80) {
                message.setSubject(textContent.substring(0, 80));
            } else {
                message.setSubject(textContent);
            }
        }
        message.setToID(tar.getID());
        message.setToName(tar.getName());
        // Worked example of the date: systime 10,000 with a time difference of 300 gives a stored
        // date of 9,700,000.
        long systime = System.currentTimeMillis();
        // 以服务器时间差校正，单位为微秒
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(0);
        message.setFlag(0);
        // Sender identity comes through getLoginInfo, so it works from the saved copy too. The
        // date and ssid lines read the loginInfo field directly, so the loginOK broadcast must
        // have set it first.
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setDirection(1);
        message.setContentType("Text/Btf");
        // New outgoing records start with status 7 and direction 1; buildCallRecord uses direction
        // 0 for incoming calls.
        message.setStatus(7);
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());

        return message;
    }

    /**
     * Same as buildTextMsg, except the body starts with an OriginalElement quoting the replied
     * message, placed before the TextElement. msg must be non-null whenever the text is not empty.
     */
    private BANormalMsg buildReplyMsg(String textContent, BAUser tar, BAMessage msg) {
        if (tar == null) {
            return null;
        }
        BANormalMsg message = new BANormalMsg();
        if (!TextUtils.isEmpty(textContent)) {
            BtfMessage bm = new BtfMessage();
            String content = msg.getId() + ";" + msg.getFromName();
            bm.addElement(new OriginalElement(content));
            bm.addElement(new TextElement(textContent));
            message.setBody(bm.toXml());
            if (textContent.length() > 80) {
                message.setSubject(textContent.substring(0, 80));
            } else {
                message.setSubject(textContent);
            }
        }
        message.setToID(tar.getID());
        message.setToName(tar.getName());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(0);
        message.setFlag(0);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setDirection(1);
        message.setContentType("Text/Btf");
        message.setStatus(7);
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());

        return message;
    }

    /**
     * The path is wrapped in a LocationElement. Unlike the text builders, this one writes its
     * attachment row of source type 5 immediately; saving the message row itself is left to the
     * caller.
     */
    public BANormalMsg buildFileMsg(String path, BAUser tar, String title) {
        if (tar == null || TextUtils.isEmpty(path)) {
            return null;
        }
        BANormalMsg message = new BANormalMsg();
        BtfMessage bm = new BtfMessage();
        LocationElement be = new LocationElement(path);
        bm.addElement(be);
        message.setBody(bm.toXml());
        message.setSubject(title);
        message.setToID(tar.getID());
        message.setToName(tar.getName());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(0);
        message.setFlag(0);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setDirection(1);
        message.setContentType("Text/Btf");
        message.setStatus(7);
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        // Saved after setId, so the attachment's owner id is the message's GUID.
        saveAttach(message, be.getText(), 5);

        return message;
    }

    /**
     * Same pattern as buildFileMsg, with a MergeElement and an attachment of source type 8.
     */
    public BANormalMsg buildHtmlMsg(String path, BAUser tar, String title) {
        if (tar == null || TextUtils.isEmpty(path)) {
            return null;
        }
        BANormalMsg message = new BANormalMsg();
        BtfMessage bm = new BtfMessage();
        MergeElement be = new MergeElement(path);
        bm.addElement(be);
        message.setBody(bm.toXml());
        message.setSubject(title);
        message.setToID(tar.getID());
        message.setToName(tar.getName());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(0);
        message.setFlag(0);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setDirection(1);
        message.setContentType("Text/Btf");
        message.setStatus(7);
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        saveAttach(message, be.getText(), 8);

        return message;
    }

    /**
     * Group variant that still returns a BANormalMsg, with the group id in toID and type 11, so
     * saveMessage would file it with the one-to-one messages.
     */
    public BANormalMsg buildGroupHtmlMsg(String path, BAGroup tar, String title) {
        if (tar == null || TextUtils.isEmpty(path)) {
            return null;
        }
        BANormalMsg message = new BANormalMsg();
        BtfMessage bm = new BtfMessage();
        MergeElement be = new MergeElement(path);
        bm.addElement(be);
        message.setBody(bm.toXml());
        message.setSubject(title);
        message.setToID(tar.getID());
        message.setToName(tar.getName());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(11);
        message.setFlag(0);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setDirection(1);
        message.setContentType("Text/Btf");
        message.setStatus(7);
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        saveAttach(message, be.getText(), 8);

        return message;
    }

    //合并转发
    public String mergeForward(String textContent, ArrayList<BAMessage> msgList) {
        // Builds the merged-forward JSON: each message becomes a data entry with a fresh id, its
        // date, its sender and the content of its single attachment.
        BAMergeForwardingBean bean = new BAMergeForwardingBean();
        bean.setTitle(textContent);
        List<BAMergeForwardingBean.DataBean> list = new ArrayList<>();
        for (BAMessage msg : msgList) {
            BAMergeForwardingBean.DataBean dataBean = new BAMergeForwardingBean.DataBean();
            dataBean.setId(BAUtils.newGuid());
            dataBean.setDate(msg.getDate(false));
            dataBean.setFromId(msg.getFromID());
            dataBean.setFromName(msg.getFromName());
            List<BAAttach> aList = BADataHelper.getAttachesByMsgId(context, msg.getId());
            // Each message must have exactly one attachment; zero or several abort the whole merge
            // with null.
            if (aList.size() == 1) {
                BAAttach attach = aList.get(0);
                int type = aList.get(0).getSourceType();
                // Source types map to entry types as 10003 to 0, 2 to 1, 4 to 2 and 0 to 3, so a
                // message whose only attachment has source type 4 gets entry type 2. Any other
                // source type returns null.
                switch (type) {
                    case 10003:
                        dataBean.setType(0);
                        break;
                    case 2:
                        dataBean.setType(1);
                        break;
                    case 4:
                        dataBean.setType(2);
                        break;
                    case 0:
                        dataBean.setType(3);
                        break;
                    default:
                        return null;
                }
                dataBean.setContent(aList.get(0).getContent());//把消息内容传过去
                // The new attachment carries only the owner id, attach id, size, remote URL and
                // content, so fields such as the local path are not serialised.
                BAAttach attach1 = new BAAttach();
                attach1.setOwnerId(attach.getOwnerId());
                attach1.setAttachId(attach.getAttachId());
                attach1.setFileSize(attach.getFileSize());
                attach1.setRemoteUrl(attach.getRemoteUrl());
                attach1.setContent(attach.getContent());
                dataBean.setAttach(attach1);
                list.add(dataBean);
            } else {
                return null;
            }

        }
        // Entries are sorted ascending by getDate(true) through a raw Comparator, so the output is
        // in date order whatever the order of msgList.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareDataBeans((BAMergeForwardingBean.DataBean) o1, (BAMergeForwardingBean.DataBean) o2);
            }

            public int compareDataBeans(BAMergeForwardingBean.DataBean data1, BAMergeForwardingBean.DataBean data2) {
                return data1.getDate(true).compareTo(data2.getDate(true));
            }
        });

        bean.setData(list);
        // A new Gson instance serialises the bean with its title and the sorted entries.
        return new Gson().toJson(bean);
    }

    //转发过滤
    public ArrayList<BAMessage> filterForwardable(ArrayList<BAMessage> msgList) {
        // Returns the same list it was given, not a copy, or null. A message with exactly one
        // attachment passes only if its source type is 0, 2, 4, 5 or 10003; messages with no
        // attachment or several pass unchecked. One message whose single attachment is 10001 makes
        // the whole result null.
        ArrayList<BAMessage> msgs = msgList;
        for (int i = 0; i < msgs.size(); ++i) {
            List<BAAttach> aList = BADataHelper.getAttachesByMsgId(context, msgs.get(i).getId());
            if (aList.size() == 1) {
                int type = aList.get(0).getSourceType();
                switch (type) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                    case 10003:
                        break;
                    default:
                        return null;
                }
            }

        }
        return msgs;
    }

    /**
     * Group text builder with the same body, subject and clock rules as buildTextMsg, but the
     * target goes into groupID and the type is 11.
     */
    public BAGroupMsg buildGroupTextMsg(String textContent, BAGroup tar) {
        if (tar == null) {
            return null;
        }
        BAGroupMsg message = new BAGroupMsg();
        if (!TextUtils.isEmpty(textContent)) {
            BtfMessage bm = new BtfMessage();
            bm.addElement(new TextElement(textContent));
            message.setBody(bm.toXml());
            if (textContent.length() > 80) {
                message.setSubject(textContent.substring(0, 80));
            } else {
                message.setSubject(textContent);
            }
        }
        message.setGroupID(tar.getID());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(11);
        message.setFlag(0);
        message.setDirection(1);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setContentType("Text/Btf");
        message.setId(BAUtils.newGuid());
        message.setStatus(7);
        message.setSsid(loginInfo.getSsid());

        return message;
    }

    /**
     * Group file builder that writes a source type 5 attachment at once, as buildFileMsg does; the
     * message itself is left unsaved.
     */
    public BAGroupMsg buildGroupFileMsg(String path, BAGroup tar, String title) {
        if (tar == null || TextUtils.isEmpty(path)) {
            return null;
        }
        BAGroupMsg message = new BAGroupMsg();
        BtfMessage bm = new BtfMessage();
        LocationElement be = new LocationElement(path);
        bm.addElement(be);
        message.setBody(bm.toXml());
        message.setGroupID(tar.getID());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(11);
        message.setFlag(0);
        message.setDirection(1);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setSubject(title);
        message.setContentType("Text/Btf");
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        message.setStatus(7);
        saveAttach(message, be.getText(), 5);

        return message;
    }

    //回复
    public BAGroupMsg buildGroupRichMsg(String replyText, String textContent, BAGroup tar, RichText text) {
        // Returns null for a missing group, an empty quote string or empty text.
        if (tar == null || TextUtils.isEmpty(replyText) || TextUtils.isEmpty(textContent)) {
            return null;
        }
        BAGroupMsg message = new BAGroupMsg();
        OriginalElement e = new OriginalElement(replyText);
        // Without rich content, the body is the quote followed by the plain text. With rich
        // content, the quote element is passed to rebuildDocumentWith and the body is the
        // resulting document's XML.
        if (text == null || text.isEmpty()) {
            BtfMessage bm = new BtfMessage();
            TextElement te = new TextElement(textContent);
            bm.addElement(e);
            bm.addElement(te);
            message.setBody(bm.toXml());
            if (textContent.length() > 80) {
                message.setSubject(textContent.substring(0, 80));
            } else {
                message.setSubject(textContent);
            }
        } else {
            text.rebuildDocumentWith(e);
            message.setBody(text.getDocument().toXml());
            if (textContent.length() > 80) {
                message.setSubject(textContent.substring(0, 80));
            } else {
                message.setSubject(textContent);
            }
        }
        message.setGroupID(tar.getID());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(11);
        message.setFlag(0);
        message.setDirection(1);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setContentType("Text/Btf");
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        message.setStatus(7);

        return message;
    }

    /**
     * No null checks run here, so text and tar must be non-null; sendGroupWithAttachments checks
     * both before calling. The body is the rich text's getText after rebuildDocument, not a
     * freshly built BtfMessage.
     */
    public BAGroupMsg buildGroupFromBody(RichText text, BAGroup tar, String textContent) {

        BAGroupMsg message = new BAGroupMsg();
        if (!TextUtils.isEmpty(textContent)) {
            text.rebuildDocument();
            message.setBody(text.getText());
            if (textContent.length() > 80) {
                message.setSubject(textContent.substring(0, 80));
            } else {
                message.setSubject(textContent);
            }
        }
        message.setGroupID(tar.getID());
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(11);
        message.setFlag(0);
        message.setDirection(1);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setSubject(textContent);
        message.setContentType("Text/Btf");
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        message.setStatus(7);

        return message;
    }

    /**
     * Prepares one file attachment without saving it and rewrites the message around it; a null
     * message or empty path gives null. Store the result with saveAttachment.
     */
    public BAAttach buildAttachment(BAMessage message, String path, int type) {
        if (message == null || TextUtils.isEmpty(path)) {
            return null;
        }
        BAAttach attach = new BAAttach();
        attach.setLocalPath(path);
        attach.setAttachId(BAUtils.newGuid());
        attach.setOwnerId(message.getId());
        attach.setAttachType(message.getType());
        // File metadata: the content is the file name, the size is File.length, which is 0 for a
        // missing file, and the time is lastModified times 1000.
        File file = new File(path);
        attach.setContent(file.getName());
        attach.setFileSize(file.length());
        long time = file.lastModified() * 1000;
        attach.setRemoteUrl(loginInfo.getServerIp() + ":6667");
        attach.setFlag(3);
        attach.setSourceType(type);
        attach.setStatus(3);

        // Any earlier body is replaced by a single FileElement, and the attachment count becomes
        // 1.
        message.setAttachCount(1);
        BtfMessage bf = new BtfMessage();
        // The element key is the file name and attach id joined by a semicolon, for example
        // photo.jpg;g1.
        String keyWithDate = attach.getContent() + ";" + attach.getAttachId();
        FileElement fe = new FileElement(attach.getContent(), attach.getFileSize(), attach.getSourceType(), keyWithDate, attach.getRemoteUrl());
        bf.addElement(fe);
        message.setBody(bf.toXml());
        // Attachments string layout is name/size/time/id/sourceType: a 2048-byte photo.jpg with
        // lastModified 5, attach id g1 and source type 2 gives photo.jpg/2048/5000/g1/2.
        message.setAttachments(attach.getContent() + "/" + attach.getFileSize() + "/" + time + "/" + attach.getAttachId() + "/" + attach.getSourceType());

        return attach;
    }

    /**
     * The map must have at least one entry; BAUtils.mapToJson turns it into the JSON string sent
     * along with the text.
     */
    public int sendCustomMessage(String text, Map<String, String> map) {
        if (TextUtils.isEmpty(text) || map == null || map.size() == 0) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        String jsonStr = BAUtils.mapToJson(map);
        try {
            return service.sendCustomMessage(text, jsonStr);
        } catch (RemoteException e) {
            return -5;
        }
    }

    /**
     * Offline gives -4, a remote failure keeps the -5 preset, and otherwise the service's count is
     * returned.
     */
    public int getUnreadCount() {
        if (!isOnline()) {
            return -4;
        }
        int res = -5;
        try {
            res = service.getUnreadCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return res;
        }
        return res;
    }

    /** Stops the call ring that the service loops (an incoming call's, or the caller's wait tone). */
    public void clearUnread() {
        try {
            service.clearUnread();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** The caller's wait tone: the service loops its ring until clearUnread. */
    public void resetSession() {
        try {
            service.resetSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The setting is stored locally first, then the service is told to reload. An unbound service
     * returns -5 even though the local value has already changed, and a failed reload still
     * returns 0.
     */
    public int setNotifyEnabled(boolean enabled) {
        try {
            SettingsStore.getInstance().setNotifyEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }
        if (service == null) {
            return -5;
        } else {
            try {
                service.reloadSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same store-then-reload sequence and result codes as setNotifyEnabled, for the sound setting.
     */
    public int setSoundEnabled(boolean enabled) {
        try {
            SettingsStore.getInstance().setSound(enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }
        if (service == null) return -5;
        else {
            try {
                service.reloadSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same store-then-reload sequence and result codes as setNotifyEnabled, for the vibrate
     * setting.
     */
    public int setVibrateEnabled(boolean enabled) {
        try {
            SettingsStore.getInstance().setVibrate(enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }
        if (service == null) return -5;
        else {
            try {
                service.reloadSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reads only the local settings store, so it works without the service.
     */
    public boolean isNotifyEnabled() {
        return SettingsStore.getInstance().getNotifyEnabled();
    }

    public boolean isSoundEnabled() {
        return SettingsStore.getInstance().getSound();
    }

    public boolean isVibrateEnabled() {
        return SettingsStore.getInstance().getVibrate();
    }

    /**
     * Only the new password is checked for emptiness; the old one is passed as given.
     */
    public int changePassword(String oldPassword, String newPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = -5;
        try {
            res = service.changePassword(oldPassword, newPassword);
        } catch (RemoteException e) {
            e.printStackTrace();
            return res;
        }
        return res;
    }

    /**
     * An unbound service or a failed remote call reads as not logged in.
     */
    public boolean isLoggedIn() {
        boolean isLogin = false;
        try {
            if (service == null) {
                return false;
            }
            isLogin = service.isLoggedIn();
        } catch (RemoteException e) {
            return false;
        }
        return isLogin;
    }

    /**
     * An unbound service or a failed remote call reads as not ready.
     */
    public boolean isReady() {
        boolean isReady = false;
        try {
            if (service == null) {
                return false;
            }
            isReady = service.isReady();
        } catch (RemoteException e) {
            return false;
        }
        return isReady;
    }

    public int logout() {
        // The saved login info is removed before anything else, so it is gone even when this
        // returns -4. The in-memory loginInfo field is not cleared.
        clearLoginInfo(context);
        if (!isLoggedIn()) {
            return -4;
        }
        if (service == null) {
            return -5;
        }
        int relt = -5;
        try {
            // Local helper state and downloads are reset before the remote logout and stay reset
            // even if that call fails with -5.
            BAHelper.getInstance().reset();
            AttachDownloadManager.getInstance().cancelAll();
            AttachDownloadManager.getInstance().cancelAll();
            Log.e("xxxx", "登出一次！");
            relt = service.logout();
        } catch (RemoteException e) {
            e.printStackTrace();
            return relt;
        }
        return relt;
    }

    /**
     * Needs only a bound service, not online state, so it reports a state while offline too.
     */
    public int getNetworkState() {
        if (service == null) {
            return -5;
        }
        int state = 0;
        try {
            state = service.getNetworkState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return state;
    }

    /**
     * Offline gives -4, a remote failure gives -5, and otherwise the service's count is returned.
     */
    public int getTotalCount() {
        if (!isOnline()) {
            return -4;
        }
        int cnt = 0;
        try {
            cnt = service.getTotalCount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return cnt;
    }

    /**
     * chatId and isGroup are passed unchanged; offline gives -4 and a remote failure -5.
     */
    public int markRead(String chatId, boolean isGroup) {
        if (!isOnline()) {
            return -4;
        }
        int cnt = 0;
        try {
            cnt = service.markRead(chatId, isGroup);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return cnt;
    }

    /**
     * Returns -4 whenever isOnline is false, whichever value of online is requested.
     */
    public int setOnlineStatus(boolean online) {
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.setOnline(online);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Builds a creation request from the ids found in the local database; ids not found there are
     * dropped.
     */
    public int createGroup(List<String> users, String name, String declaration, String announcement) {
        if (users == null || users.size() == 0 || TextUtils.isEmpty(name)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        BAGroupCreator bag = new BAGroupCreator();
        bag.setInfo(name, declaration);
        bag.setAnnouncement(announcement);
        List<BAUser> members = new ArrayList<>();
        for (String user : users) {
            BAUser u = BADataHelper.getUserById(context, user);
            if (u != null) {
                // Members stored without an ssid take the logged-in user's ssid.
                if (TextUtils.isEmpty(u.getSsid())) {
                    u.setSsid(BAIMManager.getInstance().getLoginInfo().getSsid());
                }
                members.add(u);
            }
        }
        // If no id resolved, for example two ids both missing locally, the result is -3 even
        // though the list was non-empty.
        if (members.size() == 0) {
            return -3;
        }
        bag.setMembers(members);
        try {
            service.createGroup(bag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        // The service's createGroup result is not read, so 0 means only that the remote call did
        // not throw.
        return 0;
    }

    /**
     * Like createGroup, but the name comes from useDefaultName and no declaration or announcement
     * is set.
     */
    public int createGroupWithMembers(List<String> members) {
        if (members == null || members.size() == 0) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        BAGroupCreator bag = new BAGroupCreator();
        bag.useDefaultName();
        List<BAUser> members2 = new ArrayList<>();
        for (String member : members) {
            BAUser u = BADataHelper.getUserById(context, member);
            if (u != null) {
                if (TextUtils.isEmpty(u.getSsid())) {
                    u.setSsid(BAIMManager.getInstance().getLoginInfo().getSsid());
                }
                members2.add(u);
            }
        }
        if (members2.size() == 0) {
            return -3;
        }
        bag.setMembers(members2);

        try {
            service.createGroup(bag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return 0;
    }

    /**
     * Returns a separate code for each failure, unlike getContactStatus, which maps them all to 0.
     */
    public int getUserStatus(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.getUserStatus(userId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * A non-null but empty member list is accepted and passed on.
     */
    public int addGroupMembers(String groupID, List<String> members) {
        if (TextUtils.isEmpty(groupID) || members == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.addGroupMembers(groupID, members);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * An empty list passes the checks; only a null list or an empty grouping id gives -3.
     */
    public int removeFromFriendGrouping(String groupingID, List<String> friendIDs) {
        if (TextUtils.isEmpty(groupingID) || friendIDs == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.removeFromFriendGrouping(groupingID, friendIDs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The grouping id is checked only for null, so an empty string is sent on; the list must be
     * non-empty.
     */
    public int addToFriendGrouping(String groupingID, List<String> friendIDs) {
        if (groupingID == null || friendIDs == null || friendIDs.size() == 0) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.addToFriendGrouping(groupingID, friendIDs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * A null group id, or a null or empty list, gives -3; otherwise the ids go to the service's
     * removeFromFriendGrouping.
     */
    public int removeGroupAdmins(String groupId, List<String> members) {
        if (groupId == null || members == null || members.size() == 0) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.removeFromFriendGrouping(groupId, members);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The group id must be non-empty, and the remote result is returned as is.
     */
    public int syncGroupMembers(String groupID) {
        if (TextUtils.isEmpty(groupID)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.syncGroupMembers(groupID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    public int renameFriendGrouping(String groupingID, String name) {
        if (TextUtils.isEmpty(groupingID) || TextUtils.isEmpty(name)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.renameFriendGrouping(groupingID, name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The group id must be non-empty; offline gives -4 and a remote failure -5.
     */
    public int fetchGroupMembers(String groupID) {
        if (TextUtils.isEmpty(groupID)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.fetchGroupMembers(groupID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Both ids must be non-empty.
     */
    public int transferGroupOwner(String groupID, String ownerID) {
        if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(ownerID)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.transferGroupOwner(groupID, ownerID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Both the group id and the new name must be non-empty.
     */
    public int renameGroup(String groupID, String name) {
        if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(name)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.renameGroup(groupID, name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Sends the whole group object; only null is rejected.
     */
    public int saveGroup(BAGroup group) {
        if (group == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.saveGroup(group);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The group id must be non-empty; the service's result is returned as is.
     */
    public int quitGroup(String groupID) {
        if (TextUtils.isEmpty(groupID)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.quitGroup(groupID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The grouping id must be non-empty; the service's result is returned as is.
     */
    public int deleteFriendGrouping(String groupingID) {
        if (TextUtils.isEmpty(groupingID)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.deleteFriendGrouping(groupingID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * All six strings, including isCallUp, must be non-empty.
     */
    public int sendFullRecord(String fromId, String toIds, String interPhone, String duration, String callID, String isCallUp) {
        if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(toIds) ||
                TextUtils.isEmpty(interPhone) || TextUtils.isEmpty(duration) ||
                TextUtils.isEmpty(callID) || TextUtils.isEmpty(isCallUp)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendFullRecord(fromId, toIds, interPhone, duration, callID, isCallUp);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Returns -3 only when all five text fields are empty; muteType is never checked.
     */
    public int muteGroupMember(String userId, String ssid, String groupId, String groupName, String muteId, int muteType) {
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(ssid) &&
                TextUtils.isEmpty(groupId) && TextUtils.isEmpty(groupName) &&
                TextUtils.isEmpty(muteId)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.muteGroupMember(userId, ssid, groupId, groupName, muteId, muteType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Passes the whole one-to-one message object to the service.
     */
    public int sendMessageRead(BANormalMsg one2oneMsg) {
        if (one2oneMsg == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendMessageRead(one2oneMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Only the message ID is passed, whereas sendMessageRead passes the whole message.
     */
    public int sendGroupMessageRead(BAGroupMsg groupMsg) {
        if (groupMsg == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendGroupMessageRead(groupMsg.getId());
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The same call grants or removes admin status depending on isAdmin; the id list must be
     * non-empty.
     */
    public int setGroupAdmins(String groupID, List<String> memberIDs, boolean isAdmin) {
        if (TextUtils.isEmpty(groupID) || memberIDs == null || memberIDs.size() == 0) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.setGroupAdmins(groupID, memberIDs, isAdmin);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Group id, user id and nickname must all be non-empty.
     */
    public int setGroupNickname(String groupID, String userID, String nickname) {
        if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(userID) ||
                TextUtils.isEmpty(nickname)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.setGroupNickname(groupID, userID, nickname);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Builds and sends a call request to one peer; nothing is saved locally. Returns null for an
     * empty id, offline state, an unknown peer or own user, a peer without an ssid, or a remote
     * failure.
     */
    public BAAVCmd startAVCall(String peerId, boolean isVideo, String toIds, String callId) {
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        if (!isOnline()) {
            return null;
        }
        BAUser user = BADataHelper.getUserById(context, peerId);
        // The own user is looked up only to require that it exists locally; its fields are not
        // used.
        BAUser selfUser = BADataHelper.getUserById(context, loginInfo.getUserID());
        if (user == null || selfUser == null) {
            return null;
        }
        // The peer's ssid becomes the command's target, so a peer without one cannot be called.
        if (user.getSsid() == null) {
            return null;
        }

        BAAVCmd cmd = new BAAVCmd();

        if (isVideo) {
            cmd.setCmdName("VideoReq");
        } else {
            cmd.setCmdName("AudioReq");
        }
        // A fresh GUID identifies each new call request.
        cmd.setID(BAUtils.newGuid());
        // The call screens read a call's id as its user id, as on the commands they receive.
        cmd.setUserId(cmd.getID());
        Log.i("BAIM", "doAVCall: " + user.getSsid());
        cmd.setToSsid(user.getSsid());
        cmd.setReceiver(user.getID());
        cmd.setSubject(toIds);
        cmd.setContentType("Text/Text");
        cmd.setBody(callId);
        try {
            service.sendAvCommand(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return cmd;
    }

    /**
     * Sends one end command per id in toIds; all the commands share callId, title and outTime.
     */
    public BAAVCmd endAVCall(String callId, String toIds, boolean isVideo, String title, String outTime) {
        if (TextUtils.isEmpty(toIds)) {
            return null;
        }
        if (!isOnline()) {
            return null;
        }
        // Ids are split on commas, so u1,u2 gives two commands; the returned command is the last
        // one sent.
        String[] items = toIds.split(",");
        BAAVCmd cmd = null;
        for (String item : items) {
            BAUser user = BADataHelper.getUserById(context, item);
            BAUser selfUser = BADataHelper.getUserById(context, loginInfo.getUserID());
            // An unknown id stops the loop with null after commands for earlier ids have already
            // gone out: with u1,u2 and u2 unknown, u1 still gets its end command.
            if (user == null || selfUser == null) {
                return null;
            }
            cmd = new BAAVCmd();
            if (isVideo) {
                cmd.setCmdName("VideoEnd");
            } else {
                cmd.setCmdName("AudioEnd");
            }
            // The callId argument becomes the command ID, title its subject and outTime its body.
            cmd.setID(callId);
            cmd.setToSsid(user.getSsid());
            cmd.setReceiver(user.getID());
            cmd.setSubject(title);
            cmd.setContentType("Text/Text");
            cmd.setBody(outTime);
            try {
                service.sendAvCommand(cmd);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return cmd;
    }

    /**
     * Answers a received request using the same VideoReq or AudioReq name as a request, with
     * answerState carried on the command.
     */
    public int replyAVCall(BAAVCmd req, String hostId, boolean isVideo, String toId, int answerState) {
        if (TextUtils.isEmpty(hostId) || req == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        BAUser user = BADataHelper.getUserById(context, hostId);
        BAUser selfUser = BADataHelper.getUserById(context, loginInfo.getUserID());
        if (user == null || selfUser == null) {
            return -3;
        }
        BAAVCmd cmd = new BAAVCmd();
        if (isVideo) {
            cmd.setCmdName("VideoReq");
        } else {
            cmd.setCmdName("AudioReq");
        }
        // The request's call ID (its user id slot) and room (its session key) are copied so the
        // reply refers to the same call.
        cmd.setID(req.getUserId());
        cmd.setToSsid(user.getSsid());
        cmd.setReceiver(user.getID());
        cmd.setSubject(toId);
        cmd.setReplyToIds(toId);
        cmd.setContentType("Text/Text");
        cmd.setAnswerState(answerState);
        cmd.setChannel(req.getSessionKey());
        cmd.setID(req.getUserId());
        try {
            // The service's own result is returned; only a RemoteException gives -5.
            return service.replyAVCmd(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -5;
    }

    /**
     * @param user     对方的ID
     * @param isCallUp 是否呼出
     * @param isVideo  是否视频
     */
    public BANormalMsg buildCallRecord(String user, boolean isCallUp, boolean isVideo, String callID, String callResult) {
        // Writes a local call record without sending anything: the message, a recent entry and an
        // attachment whose content is the call id. A peer missing from the database leaves only
        // the name unset.
        BAUser u = BADataHelper.getUserById(context, user);
        BANormalMsg message = new BANormalMsg();
        // isCallUp makes the record go from the logged-in user to the peer with direction 1;
        // otherwise the peer is the sender and the direction is 0.
        if (isCallUp) {
            message.setToID(user);
            if (u != null) {
                message.setToName(u.getName());
            }
            message.setFromID(getLoginInfo().getUserID());
            message.setFromName(getLoginInfo().getUserName());
            message.setDirection(1);
        } else {
            message.setFromID(user);
            if (u != null) {
                message.setFromName(u.getName());
            }
            message.setToID(getLoginInfo().getUserID());
            message.setToName(getLoginInfo().getUserName());
            message.setDirection(0);
        }
        message.setSubject(callResult);
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(0);
        message.setFlag(0);
        message.setContentType("Text/Btf");
        message.setStatus(0);
        message.setId(BAUtils.newGuid());
        message.setSsid(loginInfo.getSsid());
        // The type 1 recent entry is keyed by the peer id in both directions and takes the message
        // date through getDate(true).
        BARecent recent = new BARecent();
        if (isCallUp) {
            recent.setID(message.getToID());
        } else {
            recent.setID(message.getFromID());
        }
        recent.setDate(message.getDate(true));
        recent.setType(1);
        BADataHelper.saveRecent(context, recent);

        BAAttach attach = new BAAttach();
        attach.setOwnerId(message.getId());

        // Video calls get source type 10004 and audio calls 10005.
        if (isVideo) {
            attach.setSourceType(10004);
        } else {
            attach.setSourceType(10005);
        }

        attach.setContent(callID);
        attach.setAttachId(BAUtils.newGuid());
        attach.setAttachType(0);

        // The message and attachment are inserted directly, not through saveMessage, after the
        // recent entry is saved.
        BADataHelper.insertNormalMsg(context, message);
        BADataHelper.insertAttach(context, attach);


        return message;
    }

    /**
     * Stores a group call record locally and broadcasts com.bellelin.imm.GMsgReceived with it;
     * nothing goes to the service. The group must exist in the local database, because its id is
     * read without a check.
     */
    public BAGroupMsg sendGroupCallRecord(String groupId, String msgText, String callId) {
        BAGroup group = BADataHelper.getGroupById(context, groupId);
        BAGroupMsg message = new BAGroupMsg();
        if (!TextUtils.isEmpty(msgText)) {
            BtfMessage bm = new BtfMessage();
            bm.addElement(new TextElement(msgText));
            message.setBody(bm.toXml());
            if (msgText.length() > 80) {
                message.setSubject(msgText.substring(0, 80));
            } else {
                message.setSubject(msgText);
            }
        }
        message.setGroupID(group.getID());
        message.setSubject(callId);
        long systime = System.currentTimeMillis();
        message.setDate((systime - loginInfo.getTimeDiff()) * 1000);
        message.setType(11);
        message.setFlag(0);
        message.setDirection(1);
        message.setFromID(getLoginInfo().getUserID());
        message.setFromName(getLoginInfo().getUserName());
        message.setContentType("Text/Btf");
        message.setId(BAUtils.newGuid());
        message.setStatus(0);
        message.setSsid(loginInfo.getSsid());
        // saveMessage files this in the group table, since it is a BAGroupMsg.
        saveMessage(message);
        // The type 2 recent entry is keyed by the group id.
        BARecent recent = new BARecent();
        recent.setID(group.getID());
        recent.setDate(System.currentTimeMillis());
        recent.setType(2);

        BADataHelper.saveRecent(context, recent);

        BAAttach attach = new BAAttach();
        attach.setOwnerId(message.getId());
        // The attachment always uses source type 10004 and stores the message text, not the call
        // id.
        attach.setSourceType(10004);
        attach.setContent(msgText);
        attach.setAttachId(BAUtils.newGuid());
        attach.setAttachType(0);
        BADataHelper.insertAttach(context, attach);

        // The broadcast carries the message and the recent entry as parcelable extras, plus the
        // message id as a string.
        Intent grpMsgIntent = new Intent("com.bellelin.imm.GMsgReceived");
        grpMsgIntent.putExtra("msg", message);
        grpMsgIntent.putExtra("recent", recent);
        grpMsgIntent.putExtra("msgID", message.getId());

        context.sendBroadcast(grpMsgIntent);
        return message;
    }

    /**
     * fromId, title, onlyMsg and callId must be non-empty; toIds is passed without a check.
     */
    public int sendAudioRecord(String fromId, String title, String onlyMsg, String toIds, String callId) {
        if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(onlyMsg) || TextUtils.isEmpty(callId)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendAudioRecord(fromId, title, onlyMsg, toIds, callId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * title, onlyMsg and toIds are required; callId may be empty.
     */
    public int sendPhotoRecord(String title, String onlyMsg, String toIds, String callId) {
        if (TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(onlyMsg) || TextUtils.isEmpty(toIds)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendPhotoRecord(title, onlyMsg, toIds, callId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * All three strings are required; they go to the service's sendGroupNotice in the order
     * hostId, userName, onlyMsg.
     */
    public int sendRemoteRecord(String hostId, String userName, String onlyMsg) {
        if (TextUtils.isEmpty(hostId) ||
                TextUtils.isEmpty(userName) || TextUtils.isEmpty(onlyMsg)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendGroupNotice(hostId, userName, onlyMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Both the guid and the call id must be non-empty.
     */
    public int setRecordRead(String guid, String callId) {
        if (TextUtils.isEmpty(guid) ||
                TextUtils.isEmpty(callId)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.setRecordRead(guid, callId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Here callId is an int, and toIds is not checked.
     */
    public int sendLocalRecord(String fromId, String title, String onlyMsg, String toIds, int callId) {
        if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(onlyMsg)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.sendLocalRecord(fromId, title, onlyMsg, toIds, callId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Records and sends a group call command. Returns null for an empty group id, topic or call
     * id, a uid of 0, offline state, or a remote failure.
     */
    public BAAVCmd startGroupCall(String groupid, String topic, long uid, String callId, String peerId, int rt) {
        if (TextUtils.isEmpty(groupid) || TextUtils.isEmpty(topic) ||
                uid == 0 || TextUtils.isEmpty(callId)) {
            return null;
        }
        if (!isOnline()) {
            return null;
        }
        BAAVCmd cmd = new BAAVCmd();
        // peerId is stored as the command name and topic as the subject; uid is
        // carried as the extra string.
        cmd.setCmdName(peerId);
        cmd.setSubject(topic);
        cmd.setID(BAUtils.newGuid());
        cmd.setExtra(uid + "");
        cmd.setSenderID(loginInfo.getUserID());
        cmd.setSenderName(loginInfo.getUserName());
        cmd.setSenderSsid(loginInfo.getSsid());
        // Current milliseconds times 1000, without subtracting the time difference that the
        // message builders apply.
        cmd.setDate(System.currentTimeMillis() * 1000);
        cmd.setID(callId);
        cmd.setReceiver(groupid);
        cmd.setDirection(1);


        // The recent entry and the command are stored before the send, so they stay in the
        // database even when the remote call fails and null is returned.
        BARecent recent = new BARecent();
        recent.setID("-3");
        recent.setDate(System.currentTimeMillis());
        recent.setType(rt);

        BADataHelper.saveRecent(context, recent);
        BADataHelper.saveAVCmd(context, cmd);
        try {
            service.sendGroupAVCmd(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return cmd;
    }

    /**
     * cmd must be non-null. The end time goes into extra, the date is refreshed, and the receiver
     * becomes callId both on the object and in the stored row found by the command's id.
     */
    public BAAVCmd finishAVCall(String callId, BAAVCmd cmd, long endTime) {
        if (TextUtils.isEmpty(callId) || endTime == 0) {
            return null;
        }
        if (!isOnline()) {
            return null;
        }
        cmd.setExtra(endTime + "");
        cmd.setDate(System.currentTimeMillis() * 1000);
        cmd.setReceiver(callId);
        // The stored row is updated before the send, so it shows the new receiver even when the
        // remote call then fails and null is returned.
        BADataHelper.updateAVCmdReceiver(context, cmd.getID(), callId);
        try {
            service.sendGroupAVCmd(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return cmd;
    }

    /**
     * Passes the revoke request to the service's revokeMessage; only null is rejected.
     */
    public int submitRevoke(BARevokeMsg msg) {
        if (msg == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.revokeMessage(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Passes the collect entry to the service's addCollect; only null is rejected.
     */
    public int submitCollect(BACollect collect) {
        if (collect == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.addCollect(collect);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Offline gives -4 and a remote failure -5; otherwise the service's result is returned.
     */
    public int fetchCollects() {
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.fetchCollects();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The id must be non-empty; type is passed without a range check.
     */
    public int setMessageType(String id, int type) {
        if (TextUtils.isEmpty(id)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.setMessageType(id, type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * The grouping name must be non-empty.
     */
    public int createFriendGrouping(String name) {
        if (TextUtils.isEmpty(name)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.createFriendGrouping(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Returns whatever the last getShield broadcast delivered, or null before one arrives. The
     * list itself is returned, not a copy.
     */
    public ArrayList<BAShield> getShieldList() {
        return shieldList;
    }

    /**
     * The collect id must be non-empty.
     */
    public int removeCollect(String collectId) {
        if (TextUtils.isEmpty(collectId)) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        int res = 0;
        try {
            res = service.removeCollect(collectId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * Requires online state but makes no service call: the list goes to
     * BADataHelper.deleteMessages and 0 is returned.
     */
    public int saveMessageList(List<BAMessage> list) {
        if (list == null) {
            return -3;
        }
        if (!isOnline()) {
            return -4;
        }
        BADataHelper.deleteMessages(context, list);
        return 0;
    }

    /**
     * No online check; a RemoteException gives -5.
     */
    public int getVersion() {
        int res = 0;
        try {
            res = service.getVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

    /**
     * All three strings are required but there is no online check, unlike sendRemoteRecord, which
     * calls the same service method.
     */
    public int sendGroupNotice(String noticeJson, String gid, String id) {
        if (TextUtils.isEmpty(noticeJson) || TextUtils.isEmpty(gid) || TextUtils.isEmpty(id)) {
            return -3;
        }
        int res = 0;
        try {
            res = service.sendGroupNotice(noticeJson, gid, id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -5;
        }
        return res;
    }

}
