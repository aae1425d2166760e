/*
 * Steps the message handler calls for replies to its requests: received and group messages, read
 * results, send acks and failures, collect changes, and verify codes.
 */
package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.request.ReplyMessage;
import com.bellelin.basdk.cmd.response.BAResponseFUN;
import com.bellelin.basdk.cmd.response.BAResponseGMSG;
import com.bellelin.basdk.cmd.response.BAResponseGRM;
import com.bellelin.basdk.cmd.response.BAResponseGSR;
import com.bellelin.basdk.cmd.response.BAResponseMSG;
import com.bellelin.basdk.cmd.response.BAResponseRCM;
import com.bellelin.basdk.cmd.response.BAResponseSMR;
import com.bellelin.basdk.data.BACollect;
import java.util.ArrayList;

/**
 * The message handler's steps for the replies to its requests.
 */
public interface ResponseListener2 {
    void onMsgReceived(BAResponseRCM response);
    void onGroupMsgReceived(BAResponseGRM response);
    void onMsgReadResult(BAResponseSMR response);
    void onGroupSendAck(BAResponseGSR response);
    /**
     * Takes a request class, ReplyMessage, unlike the response types around it.
     */
    void onAckReceived(ReplyMessage command);
    /**
     * The pending and failure steps receive only the message id, not a response object.
     */
    void onMsgPending(String msgID);
    void onMsgResponse(BAResponseMSG response);
    void onMsgFailed(String msgId);
    void onStatusUpdate(String groupId, String msgId);
    void onGroupMsgFailed(String msgId);
    void onGroupMsgResponse(BAResponseGMSG response);
    void onCollectAdded(String id, long createDate);
    void onCollectAddFailed();
    /**
     * Declared with the concrete ArrayList type, so a plain List has to be copied into one before
     * it is passed.
     */
    void replaceCollects(ArrayList<BACollect> collects);
    void onCollectFailed();
    void onCollectDeleted(int errCode);
    void onVerifyCode(String domain, String account, String code);
    void onVerifyFailed();
    void onFun(BAResponseFUN command);
}
