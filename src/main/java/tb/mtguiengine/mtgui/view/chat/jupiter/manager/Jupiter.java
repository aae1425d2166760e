package tb.mtguiengine.mtgui.view.chat.jupiter.manager;

import android.app.Application;

import com.talriro.jupiter.callback.ModuleCallBack;
import com.talriro.jupiter.callback.OnIMChannelStatusListener;
import com.talriro.jupiter.callback.OnSendMsgCallbackListener;
import com.talriro.jupiter.client.WDChatChannel;
import com.talriro.jupiter.client.WDMessage;
import com.talriro.jupiter.response.LoginResponse;
import com.talriro.jupiter.response.OperateResultResponse;
import com.talriro.jupiter.response.live.RoomEnterResponse;

import org.json.JSONException;
import org.json.JSONObject;

import tb.mtguiengine.mtgui.view.chat.jupiter.message.GeneralMessage;

/**
 * The meeting's chat client: who this user is on the chat server (from the site's IM token), the
 * meeting's chat group, main (breakout) group and ask room, and the requests on them. Messages
 * pushed for them go to MessagePushManager.
 */
public final class Jupiter {
    private static final Jupiter sInstance = new Jupiter();
    private long mUserId;
    private String mToken;
    private String mVideoUid;
    private long mChatId;
    private long mGroupId;
    private long mAskId;
    private boolean mLogin;

    private Jupiter() {
        WDChatChannel.getInstance().setMessageListener(message -> MessagePushManager.getInstance()
                .dispatch(new GeneralMessage(message.getGid() == mAskId ? 2 : 1, message)));
    }

    public static Jupiter get() {
        return sInstance;
    }

    /** Points the client at the chat server the site named. */
    public void initJupiter(Application application, String host, int port, String monitorServer) {
        WDChatChannel.getInstance().setServer(host, port);
    }

    public void setChatInfo(long userId, String token, String videoUid, long chatId, long groupId, long askId) {
        mUserId = userId;
        mToken = token;
        mVideoUid = videoUid;
        mChatId = chatId;
        mGroupId = groupId;
        mAskId = askId;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getVideoUid() {
        return mVideoUid;
    }

    public long getChatId() {
        return mChatId;
    }

    public void setChatId(long chatId) {
        mChatId = chatId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getAskId() {
        return mAskId;
    }

    public boolean isLogin() {
        return mLogin;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    public void setChannelStatusListener(OnIMChannelStatusListener listener) {
        WDChatChannel.getInstance().setChannelStatusListener(listener);
    }

    private static JSONObject req(String cmd, Object... kv) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmd);
            for (int i = 0; i < kv.length; i += 2) {
                obj.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    private interface Result<T> {
        T of(JSONObject reply);
    }

    private static <T> ModuleCallBack<JSONObject> adapt(final ModuleCallBack<T> cb, final Result<T> result) {
        return new ModuleCallBack<JSONObject>() {
            @Override
            public void onModuleCallBackSuccess(JSONObject reply) {
                if (cb != null) {
                    cb.onModuleCallBackSuccess(result.of(reply));
                }
            }

            @Override
            public void onModuleCallBackFailed(int errorCode, String errorMsg) {
                if (cb != null) {
                    cb.onModuleCallBackFailed(errorCode, errorMsg);
                }
            }
        };
    }

    public void login(ModuleCallBack<LoginResponse> cb) {
        WDChatChannel.getInstance().request(req("login", "uid", mUserId, "token", mToken),
                adapt(cb, reply -> new LoginResponse()));
    }

    public void logout() {
        mLogin = false;
        WDChatChannel.getInstance().close();
    }

    /** Enters a group (the chat or the main group). */
    public void entryApplyGroup(long gid, int type, ModuleCallBack<OperateResultResponse> cb) {
        WDChatChannel.getInstance().request(req("enter", "gid", gid), adapt(cb, reply -> new OperateResultResponse()));
    }

    public void quitGroup(long gid, ModuleCallBack<OperateResultResponse> cb) {
        WDChatChannel.getInstance().request(req("quit", "gid", gid), adapt(cb, reply -> new OperateResultResponse()));
    }

    /** Enters the ask room. */
    public void enterRoom(final int roomId, ModuleCallBack<RoomEnterResponse> cb) {
        WDChatChannel.getInstance().request(req("enter", "gid", (long) roomId), adapt(cb, reply -> {
            RoomEnterResponse r = new RoomEnterResponse();
            r.roomId = roomId;
            return r;
        }));
    }

    /** Sends a message to a group; the listener hears it created, then sent or failed. */
    public void sendGroupMessage(final long gid, final int msgType, final String content, String atUsers, int fileType,
                                 boolean isResend, String extra, final OnSendMsgCallbackListener listener) {
        final WDMessage created = new WDMessage(0, gid, mUserId, msgType, content, System.currentTimeMillis());
        if (listener != null) {
            listener.onMessageCreated(created);
        }
        WDChatChannel.getInstance().request(req("send", "gid", gid, "type", msgType, "content", content),
                new ModuleCallBack<JSONObject>() {
                    @Override
                    public void onModuleCallBackSuccess(JSONObject reply) {
                        if (listener != null) {
                            listener.onSendSuccess(new WDMessage(reply.optLong("msgId"), gid, mUserId, msgType, content,
                                    reply.optLong("time")));
                        }
                    }

                    @Override
                    public void onModuleCallBackFailed(int errorCode, String errorMsg) {
                        if (listener != null) {
                            listener.onSendFailed(created, errorCode, errorMsg);
                        }
                    }
                });
    }
}
