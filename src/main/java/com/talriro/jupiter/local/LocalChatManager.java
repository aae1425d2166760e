/*
 * Sends chat messages through the native chat layer and reports each stage to an
 * IMessageSendCallBack. A message arrives as JSON and is parsed into a WDMessage. It is stored
 * natively with createMessage to get an id, then sent with sendCreatedMessage. File messages first
 * upload their file and write the resulting URL into the stored record before sending. Every
 * native send result goes through operateSendResult, which turns the result JSON into a success or
 * failure callback, and resending reloads the stored record by id and repeats the upload-or-send
 * path chosen by its type.
 */
package com.talriro.jupiter.local;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.talriro.jupiter.ICallBack;
import com.talriro.jupiter.IMessageSendCallBack;
import com.talriro.jupiter._native.WDNativeChatManager;
import com.talriro.jupiter.bean.FileContentBean;
import com.talriro.jupiter.client.WDMessage;
import com.talriro.jupiter.core.MsgSendingStatus;
import com.talriro.jupiter.core.MsgType;
import com.talriro.jupiter.log.Logs;
import com.talriro.jupiter.upload.FileUploadListener;
import com.talriro.jupiter.upload.MsgFileUploadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-message state; each send captures its own WDMessage and callback in anonymous
 * listeners, so one eagerly created instance serves all callers.
 */
public class LocalChatManager {
    
    private static final String TAG = "LocalChatManager";
    /**
     * Shared by every path, both for parsing incoming JSON and for serializing the WDMessage
     * handed back to callbacks.
     */
    private static Gson mGson = new Gson();
    private static LocalChatManager mLocalChatManager = new LocalChatManager();

    /**
     * 单例
     */
    public static LocalChatManager getInstance() {
        return mLocalChatManager;
    }

    /**
     * 发送文件类消息
     */
    public void sendFileMsg(int fileType, int chatType, String msg, IMessageSendCallBack iSendCallBack) {
        // The input is parsed once here, and this same object is mutated by the upload and send
        // listeners and serialized into every callback, so it is the single working copy for this
        // message.
        final WDMessage wdMessage = mGson.fromJson(msg, WDMessage.class);
        wdMessage.setStatus(WDMessage.MsgStatus.CREATE.getValue());
        // The native store assigns the id from the raw input JSON rather than from wdMessage; only
        // a positive id counts as created, while 0 or a negative value goes straight to
        // onSendFailed with code -100.
        int msgId = WDNativeChatManager.createMessage(chatType, msg);
        try {
            if (msgId > 0) {
                wdMessage.setMsgId(msgId);
                final int finalMsgId = msgId;
                final IMessageSendCallBack finalICallBack = iSendCallBack;
                // The caller sees the created message with its new id, then the SENDING status,
                // before the upload starts.
                iSendCallBack.onMessageCreated(mGson.toJson(wdMessage));
                iSendCallBack.onSendStatusUpdate(msgId, MsgSendingStatus.SENDING.getValue());
                // The file details come from localText, which holds a FileContentBean as JSON; the
                // upload is keyed by the native message id.
                MsgFileUploadUtils.getInstance().uploadFile(msgId, new FileUploadListener(mGson.fromJson(wdMessage.getLocalText(), FileContentBean.class)) {
                    @Override
                    public void onUploadFileSuccess(FileContentBean fileContentBean) {
                        // The upload result replaces localText and its fileUrl becomes the
                        // content; the native record is rewritten before sending so the sent
                        // message carries the uploaded URL.
                        wdMessage.setLocalText(mGson.toJson(fileContentBean));
                        wdMessage.setContent(fileContentBean.fileUrl);
                        WDNativeChatManager.updateMessage(chatType, finalMsgId, wdMessage.toString());
                        // The send result arrives later through the binder stub and is handed to
                        // operateSendResult with the same wdMessage and callback.
                        WDNativeChatManager.sendCreatedMessage(chatType, finalMsgId, new ICallBack.Stub() {
                            @Override
                            public void callback(String s) throws RemoteException {
                                operateSendResult(s, wdMessage, finalMsgId, finalICallBack);
                            }
                        });
                    }

                    @Override
                    public void onUploadFileFailed(FileContentBean fileContentBean, String msg) {
                        Logs.d(TAG, "onUploadFileFailed:" + msg);
                        // On upload failure nothing is sent; the stored record is marked
                        // SEND_FAILED so a resend can find it, and the caller receives code -102.
                        wdMessage.setStatus(WDMessage.MsgStatus.SEND_FAILED.getValue());
                        WDNativeChatManager.updateMessage(chatType, finalMsgId, wdMessage.toString());
                        try {
                            finalICallBack.onSendStatusUpdate(finalMsgId, MsgSendingStatus.SEND_FAILED.getValue());
                            finalICallBack.onSendFailed(mGson.toJson(wdMessage), -102, "发送文件失败");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // No message JSON is passed because no native record exists for it.
                iSendCallBack.onSendFailed(null, -100, "创建消息失败");
            }
        } catch (RemoteException e) {
            // A RemoteException from any callback above is only printed; if onMessageCreated or
            // the SENDING update throws, the upload is never started.
            e.printStackTrace();
        }
    }

    /**
     * 发送消息的回调处理
     */
    private void operateSendResult(String result, final WDMessage wdMessage, int msgId, final IMessageSendCallBack iSendCallBack) throws RemoteException {
        // Expects the native result as a JSON object with code, msg, changed, changedData, ts and
        // f; absent fields fall back to org.json defaults of 0, empty string or false.
        Logs.d(TAG, "sendCreatedMessage:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            JSONObject changedData = null;
            int changeType = 0;
            String changeContent = "";
            String changeAttacheMent = "";
            boolean changed = jsonObject.optBoolean("changed", false);
            long ts = jsonObject.optLong("ts");
            // When the result marks the message as changed, its type, content and attachment are
            // overwritten before any callback, so the caller receives the altered version.
            if (changed) {
                changedData = jsonObject.optJSONObject("changedData");
                if (changedData != null) {
                    changeType = changedData.optInt("type");
                    changeContent = changedData.optString("content");
                    changeAttacheMent = changedData.optString("attachment");
                    wdMessage.setType(changeType);
                    wdMessage.setContent(changeContent);
                    wdMessage.setAttachment(changeAttacheMent);
                }
            }
            // The f flag alone decides success; code and msg are forwarded only on failure.
            boolean sent = jsonObject.optBoolean("f", false);
            if (sent) {
                iSendCallBack.onSendStatusUpdate(msgId, MsgSendingStatus.SEND_SUCCESS.getValue());
                wdMessage.setStatus(WDMessage.MsgStatus.SEND_SUCCESS.getValue());
                // An absent ts reads as 0 through optLong and is still stored; only an explicit -1
                // keeps the message's existing timestamp.
                if (ts != -1) {
                    wdMessage.setTs(ts);
                }
                iSendCallBack.onSendSuccess(mGson.toJson(wdMessage));
            } else {
                iSendCallBack.onSendStatusUpdate(msgId, MsgSendingStatus.SEND_FAILED.getValue());
                wdMessage.setStatus(WDMessage.MsgStatus.SEND_FAILED.getValue());
                iSendCallBack.onSendFailed(mGson.toJson(wdMessage), code, msg);
            }
        } catch (JSONException e) {
            // If the result is not valid JSON the exception is only printed, and the caller gets
            // neither onSendSuccess nor onSendFailed, so its last status stays SENDING.
            e.printStackTrace();
        }
    }

    /**
     * 文本类消息发送
     */
    public void sendContentMsg(int chatType, String msg, IMessageSendCallBack iSendCallBack) {
        // Same create-then-send sequence as sendFileMsg without the upload: positive native id,
        // created and SENDING callbacks, then sendCreatedMessage with the result routed to
        // operateSendResult.
        final WDMessage wdMessage = mGson.fromJson(msg, WDMessage.class);
        wdMessage.setStatus(WDMessage.MsgStatus.CREATE.getValue());
        int msgId = WDNativeChatManager.createMessage(chatType, msg);
        try {
            if (msgId > 0) {
                wdMessage.setMsgId(msgId);
                final int finalMsgId = msgId;
                final IMessageSendCallBack finalICallBack = iSendCallBack;
                iSendCallBack.onMessageCreated(mGson.toJson(wdMessage));
                iSendCallBack.onSendStatusUpdate(msgId, MsgSendingStatus.SENDING.getValue());
                WDNativeChatManager.sendCreatedMessage(chatType, finalMsgId, new ICallBack.Stub() {
                    @Override
                    public void callback(String s) throws RemoteException {
                        operateSendResult(s, wdMessage, finalMsgId, finalICallBack);
                    }
                });
            } else {
                iSendCallBack.onSendFailed(null, -100, "创建消息失败");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据msgId重新发送消息
     */
    public void sendMsgAgainByMsgId(int chatType, final int msgId, final IMessageSendCallBack iSendCallBack) {
        Logs.e(TAG, "chatType:" + chatType + "  msgId:" + msgId);
        // The record is reloaded from native storage rather than taken from the caller, so a
        // localText or content written by an earlier attempt is reused.
        final WDMessage wdMessage = findMsgByMsgId(msgId, chatType);
        if (wdMessage != null) {
            final int finalMsgId = msgId;
            // The stored record is switched to SENDING before any upload or send, using the chat
            // type that findMsgByMsgId copied onto the message.
            wdMessage.setStatus(WDMessage.MsgStatus.SENDING.getValue());
            Logs.e(TAG, "消息内容体：" + mGson.toJson(wdMessage));
            WDNativeChatManager.updateMessage(wdMessage.getChatType(), finalMsgId, mGson.toJson(wdMessage));
            try {
                iSendCallBack.onSendStatusUpdate(finalMsgId, MsgSendingStatus.SENDING.getValue());
                // Only audio and image messages upload their file again from localText; every
                // other type is resent as stored.
                if (wdMessage.getType() == MsgType.TYPE_AUDIO.getValue() || wdMessage.getType() == MsgType.TYPE_IMG.getValue()) {//语音文件、图片
                    MsgFileUploadUtils.getInstance().uploadFile(finalMsgId, new FileUploadListener(mGson.fromJson(wdMessage.getLocalText(), FileContentBean.class)) {//localText其实是文件类型内容体
                        @Override
                        public void onUploadFileSuccess(FileContentBean fileContentBean) {
                            wdMessage.setLocalText(mGson.toJson(fileContentBean));
                            wdMessage.setContent(fileContentBean.fileUrl);
                            WDNativeChatManager.updateMessage(wdMessage.getChatType(), finalMsgId, wdMessage.toString());
                            WDNativeChatManager.sendCreatedMessage(wdMessage.getChatType(), finalMsgId, new ICallBack.Stub() {
                                @Override
                                public void callback(String s) throws RemoteException {
                                    Logs.d(TAG, "sendCreatedMessage:" + s);
                                    operateSendResult(s, wdMessage, finalMsgId, iSendCallBack);
                                }
                            });
                        }

                        @Override
                        public void onUploadFileFailed(FileContentBean fileContentBean, String msg) {
                            Logs.d(TAG, "onUploadFileFailed:" + msg);
                            wdMessage.setStatus(WDMessage.MsgStatus.SEND_FAILED.getValue());
                            WDNativeChatManager.updateMessage(wdMessage.getChatType(), finalMsgId, wdMessage.toString());

                            try {
                                iSendCallBack.onSendStatusUpdate(finalMsgId, MsgSendingStatus.SEND_FAILED.getValue());
                                iSendCallBack.onSendFailed(mGson.toJson(wdMessage), -102, "发送文件失败");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {//文本、其他
                    WDNativeChatManager.sendCreatedMessage(wdMessage.getChatType(), finalMsgId, new ICallBack.Stub() {
                        @Override
                        public void callback(String s) throws RemoteException {
                            Logs.d(TAG, "sendCreatedMessage:" + s + "  ||  msgId：" + finalMsgId);
                            operateSendResult(s, wdMessage, finalMsgId, iSendCallBack);
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A missing record only produces a printed stack trace; the callback is never
                // invoked, so the caller gets no failure notice.
                throw new Exception("message为空");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored JSON for the id and chat type, and Gson yields null for a null string,
     * which is returned as is; the chat type is set from the argument because sendMsgAgainByMsgId
     * routes every later native call through getChatType().
     */
    public WDMessage findMsgByMsgId(int msgId, int chatType) {
        String msgStr = WDNativeChatManager.getMessage(chatType, msgId);
        Logs.e(TAG, "getMessage:" + msgStr);
        WDMessage wdMessage = mGson.fromJson(msgStr, WDMessage.class);
        if (wdMessage != null) {
            wdMessage.setChatType(chatType);
        }
        return wdMessage;
    }
}
