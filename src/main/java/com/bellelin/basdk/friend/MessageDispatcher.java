/*
 * Turns SDK calls for chats, groups, AV calls, collects and settings into request commands, and
 * turns commands handed to handleCommand into database writes and listener callbacks. Each sender
 * fills one params object, wraps it in a request command and passes it to sendCommand.
 * buildNormalMsg and buildGroupMsg create the local copies that forwardToUser and forwardToGroup
 * store and send. handleCommand switches on the command code: BAResponse instances go to per-code
 * handlers that write through BADataHelper before calling the BAResponseListener, and request
 * commands go to failure marking or resending. Two fields carry state between calls: nteCache
 * keeps each 800 or 804 notice until its message arrives as a 602 or 420 response, and
 * pendingMsgIds keeps ids whose 811 or 801 notice came before the message, so onMsgReceived can
 * set its status on arrival.
 */
package com.bellelin.basdk.friend;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.model.AvCmdParams;
import com.bellelin.basdk.cmd.model.AvCmdRecord;
import com.bellelin.basdk.cmd.model.AvFlagParams;
import com.bellelin.basdk.cmd.model.AvNotifyParams;
import com.bellelin.basdk.cmd.model.AvStatusParams;
import com.bellelin.basdk.cmd.model.CodedCmdParams;
import com.bellelin.basdk.cmd.model.CollectParams;
import com.bellelin.basdk.cmd.model.ExtendedInfo;
import com.bellelin.basdk.cmd.model.FourFieldParams;
import com.bellelin.basdk.cmd.model.ForwardMessageParams;
import com.bellelin.basdk.cmd.model.GetFileInfoParams;
import com.bellelin.basdk.cmd.model.GetMessageListParams;
import com.bellelin.basdk.cmd.model.GroupMsgRequest;
import com.bellelin.basdk.cmd.model.GroupParams;
import com.bellelin.basdk.cmd.model.GroupSendParams;
import com.bellelin.basdk.cmd.model.KeyValue;
import com.bellelin.basdk.cmd.model.MemberInfo;
import com.bellelin.basdk.cmd.model.MsgNoticeParams;
import com.bellelin.basdk.cmd.model.NormalMsgRequest;
import com.bellelin.basdk.cmd.model.NteMsgParams;
import com.bellelin.basdk.cmd.model.OwnerInfo;
import com.bellelin.basdk.cmd.model.ShortInfo;
import com.bellelin.basdk.cmd.model.TripleInfo;
import com.bellelin.basdk.cmd.request.AckCommand;
import com.bellelin.basdk.cmd.request.ChatRoomCreateCommand;
import com.bellelin.basdk.cmd.request.ChatRoomJoinCommand;
import com.bellelin.basdk.cmd.request.ChatRoomLeaveCommand;
import com.bellelin.basdk.cmd.request.ChatRoomQueryCommand;
import com.bellelin.basdk.cmd.request.ChatRoomUpdateCommand;
import com.bellelin.basdk.cmd.request.ChatRoomUserCommand;
import com.bellelin.basdk.cmd.request.MessageContentCommand;
import com.bellelin.basdk.cmd.request.ForwardMessage;
import com.bellelin.basdk.cmd.request.ForwardMailMessage;
import com.bellelin.basdk.cmd.request.LoginCommand;
import com.bellelin.basdk.cmd.request.RejectMessage;
import com.bellelin.basdk.cmd.request.GetFileInfo;
import com.bellelin.basdk.cmd.request.GetMailList;
import com.bellelin.basdk.cmd.request.GetMessageList;
import com.bellelin.basdk.cmd.request.MediaMessageCommand;
import com.bellelin.basdk.cmd.request.MessageSendCommand;
import com.bellelin.basdk.cmd.request.ReplyMessage;
import com.bellelin.basdk.cmd.request.ResourceRequestCommand;
import com.bellelin.basdk.cmd.request.SaveDraft;
import com.bellelin.basdk.cmd.request.SendInvite;
import com.bellelin.basdk.cmd.request.SendMailMessage;
import com.bellelin.basdk.cmd.request.SendMessageRequest;
import com.bellelin.basdk.cmd.request.SendPresence;
import com.bellelin.basdk.cmd.request.SetOfflinePushSettings;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseCC;
import com.bellelin.basdk.cmd.response.BAResponseCDC;
import com.bellelin.basdk.cmd.response.BAResponseCGC;
import com.bellelin.basdk.cmd.response.BAResponseFUN;
import com.bellelin.basdk.cmd.response.BAResponseGCC;
import com.bellelin.basdk.cmd.response.BAResponseGCU;
import com.bellelin.basdk.cmd.response.BAResponseGMSG;
import com.bellelin.basdk.cmd.response.BAResponseGNC;
import com.bellelin.basdk.cmd.response.BAResponseGRM;
import com.bellelin.basdk.cmd.response.BAResponseGSR;
import com.bellelin.basdk.cmd.response.BAResponseMC;
import com.bellelin.basdk.cmd.response.BAResponseMSG;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_MEETING;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_PRET;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_SREQ;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_SRET;
import com.bellelin.basdk.cmd.response.BAResponseNTE_FUN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GMSG;
import com.bellelin.basdk.cmd.response.BAResponseNTE_MSG;
import com.bellelin.basdk.cmd.response.BAResponseNTE_OPM;
import com.bellelin.basdk.cmd.response.BAResponseNTE_PGOPM;
import com.bellelin.basdk.cmd.response.BAResponseNTE_POPM;
import com.bellelin.basdk.cmd.response.BAResponseOLPUSH;
import com.bellelin.basdk.cmd.response.BAResponseRCM;
import com.bellelin.basdk.cmd.response.BAResponseSMR;
import com.bellelin.basdk.cmd.response.BAResponse_NTE_AV;
import com.bellelin.basdk.cmd.response.BAResponse_NTE_EXTS;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAGroupMsgNte;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANewMsgNte;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BANormalMsgNte;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.NteListener;
import com.bellelin.basdk.listener.ResponseListener2;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.BAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the sending side and, through ResponseListener2 and NteListener, the receiving
 * side; the listener and context fields it uses are inherited from BaseHandler, which receives
 * them in the constructor.
 */
public class MessageDispatcher extends BaseHandler implements ResponseListener2, NteListener {

    /**
     * Notices from codes 800 and 804, keyed by message id; values are BANormalMsgNte or
     * BAGroupMsgNte, and each reader casts to the type its path expects. An entry leaves only when
     * onMsgReceived or onGroupMsgReceived handles that id, or when clearNteCache empties the map;
     * a second notice for the same id replaces the first.
     */
    private Map<String, BANewMsgNte> nteCache;
    /**
     * Message ids added by onMsgPending, and by onOpmReceived when the message is not stored yet.
     * onMsgReceived checks it for types 0 and 5 and removes one occurrence when it uses an id;
     * being a list, it can hold an id more than once, and reset does not clear it.
     */
    private List<String> pendingMsgIds;

    /**
     * Both collections start empty; the listener and context go to BaseHandler.
     */
    public MessageDispatcher(BAResponseListener baResponseListener, Context context) {
        super(baResponseListener, context);
        this.nteCache = new HashMap<>();
        this.pendingMsgIds = new ArrayList<>();
    }

    public void clearNteCache() {
        this.nteCache.clear();
    }

    /**
     * Clears only nteCache; pendingMsgIds keeps its entries.
     */
    public void reset() {
        clearNteCache();
    }

    /**
     * Sends a ReplyMessage built from a stored message, with flag "0" and with the date from
     * getDate(false) and the type both turned into strings. handleCommand treats a request with
     * code 603 as a ReplyMessage and hands it to onAckReceived, which reads this msgId back from
     * its source.
     */
    public void notifyNormalMsg(BANormalMsg message) {
        MsgNoticeParams msgNoticeParams = new MsgNoticeParams();
        msgNoticeParams.setMsgId(message.getId());
        msgNoticeParams.setFlag("0");
        msgNoticeParams.setSenderId(message.getFromID());
        msgNoticeParams.setSubject(message.getSubject());
        msgNoticeParams.setDate("" + message.getDate(false));
        msgNoticeParams.setMsgType("" + message.getType());
        ReplyMessage command = new ReplyMessage(msgNoticeParams);
        sendCommand(command);
    }

    /**
     * Sends a GetMailList with no parameters.
     */
    public void requestSync() {
        GetMailList sncCommand = new GetMailList();
        sendCommand(sncCommand);
    }

    /**
     * Packs an AV command into a MessageSendCommand: the command name becomes the subject, the
     * valid date the extra data and the body the content.
     */
    public void sendAvCmd(BAAVCmd cmd) {
        AvCmdParams request = new AvCmdParams();
        request.setDeviceType(cmd.getType());
        request.setReceiveListType(cmd.getReceiveListType());
        request.setSubject(cmd.getCmdName());
        request.setExtData(cmd.getValidDate());
        request.setSessionId(cmd.getID());
        request.setContent(cmd.getBody());
        List<BAUser> users = new ArrayList<>();
        // The receiver string is a comma-separated id list. Each id is looked up in the local
        // store and ids with no stored user are dropped, so "u1,u2,u3" with u2 unknown sends two
        // users. String.split drops trailing empty parts, so "u1,u2," yields two ids.
        String[] ids = cmd.getReceiver().split(",");
        for (String id : ids) {
            BAUser user = BADataHelper.getUserById(context, id);
            if (user != null) users.add(user);
        }
        request.setUsers(users);
        MessageSendCommand messageSendCommand = new MessageSendCommand(request);
        sendCommand(messageSendCommand);
    }

    /**
     * Unlike sendAvCmd, the receiver string goes unchanged into setTo, and the command travels as
     * a ForwardMailMessage.
     */
    public void sendAvStatus(BAAVCmd cmd) {
        AvStatusParams request = new AvStatusParams();
        request.setType(cmd.getType());
        request.setAppCode(cmd.getAppCode());
        request.setReceiveListType(cmd.getReceiveListType());
        request.setSessionId(cmd.getID());
        request.setTo(cmd.getReceiver());
        request.setSubject(cmd.getCmdName());
        // A meeting invitation's text is its topic; its start time travels as the extra data.
        request.setContent(cmd.getSubject());
        request.setExtData(cmd.getExtra());
        ForwardMailMessage messageSendCommand = new ForwardMailMessage(request);
        sendCommand(messageSendCommand);
    }

    /**
     * Sends the AV command as a RejectMessage. The answer state goes as a decimal string in
     * msgType, and getExtra fills both extraInfo and reason.
     */
    public void sendAvNotify(BAAVCmd cmd) {
        AvNotifyParams request = new AvNotifyParams();
        request.setType(cmd.getType());
        request.setAppCode(cmd.getAppCode());
        request.setContent(cmd.getBody());
        request.setRecipientId(cmd.getReceiver());
        request.setSessionId(cmd.getID());
        request.setReceiveListType(cmd.getReceiveListType());
        request.setMsgType("" + cmd.getAnswerState());
        request.setExtraInfo(cmd.getExtra());
        request.setReason(cmd.getExtra());
        request.setSubject(cmd.getCmdName());
        RejectMessage messageSendCommand = new RejectMessage(request);
        sendCommand(messageSendCommand);
    }

    /**
     * This method and the next four each wrap their argument, unchanged, in one command: here a
     * ChatRoomCreateCommand, then a ChatRoomJoinCommand, ChatRoomUpdateCommand,
     * ChatRoomLeaveCommand and ChatRoomUserCommand.
     */
    public void sendMsgStatus(OwnerInfo message) {
        ChatRoomCreateCommand request = new ChatRoomCreateCommand(message);
        sendCommand(request);
    }

    public void sendTyping(ShortInfo tid) {
        ChatRoomJoinCommand request = new ChatRoomJoinCommand(tid);
        sendCommand(request);
    }

    public void sendReadReceipt(MemberInfo shortInfo) {
        ChatRoomUpdateCommand request = new ChatRoomUpdateCommand(shortInfo);
        sendCommand(request);
    }

    public void sendRecallNotice(ExtendedInfo recallMsg) {
        ChatRoomLeaveCommand request = new ChatRoomLeaveCommand(recallMsg);
        sendCommand(request);
    }

    public void sendForwardNotice(KeyValue msg) {
        ChatRoomUserCommand request = new ChatRoomUserCommand(msg);
        sendCommand(request);
    }

    /**
     * Sends a SendInvite whose invite id is the group message id, with flag "0" and with the
     * group, sender and subject copied over.
     */
    public void notifyGroupMsg(BAGroupMsg message) {
        GroupSendParams request = new GroupSendParams();
        request.setInviteId(message.getId());
        request.setFlag("0");
        request.setSenderId(message.getFromID());
        request.setGroupId(message.getGroupID());
        request.setSubject(message.getSubject());
        SendInvite command = new SendInvite(request);
        sendCommand(command);
    }

    /**
     * Wraps the command string and the integer code in CodedCmdParams and sends them as a
     * SendPresence.
     */
    public void sendCodedCmd(String cmd, int code) {
        CodedCmdParams codedCmdParams = new CodedCmdParams();
        codedCmdParams.setCmd(cmd);
        codedCmdParams.setCode(code);
        SendPresence sendPresence = new SendPresence(codedCmdParams);
        sendCommand(sendPresence);
    }

    /**
     * Sends a one-to-one message as a SendMailMessage. If that request is later passed to
     * handleCommand with code 601, its msgId is read back through getSource to mark the stored row
     * failed.
     */
    public void sendNormalMsg(BANormalMsg msg) {
        NormalMsgRequest params = new NormalMsgRequest();
        // The session id joins the receiver id and the message's ssid with "@"; for example,
        // receiver "u2" and ssid "s9" give "u2@s9".
        params.setSessionId(msg.getToID() + "@" + msg.getSsid());
        params.setReceiverList(msg.getToID());
        params.setSubject(msg.getSubject());
        params.setMsgId(msg.getId());
        params.setMsgFlag(String.valueOf(msg.getFlag()));
        params.setMsgType(msg.getType());
        params.setReceiverName(msg.getToName());
        params.setExtData(msg.getExtData());
        params.setContent(msg.getBody());
        params.setAttachments(msg.getAttachments());
        params.setContentType(msg.getContentType());
        SendMailMessage request = new SendMailMessage(params);
        sendCommand(request);
    }

    /**
     * Group counterpart of sendNormalMsg, sent as a SendMessageRequest: the session id is the
     * group id alone, and no receiver name is set. For code 419, handleCommand casts a request to
     * this class to mark the message failed.
     */
    public void sendGroupMsg(BAGroupMsg msg) {
        GroupMsgRequest params = new GroupMsgRequest();
        params.setAttachments(msg.getAttachments());
        params.setContent(msg.getBody());
        params.setContentType(msg.getContentType());
        params.setExtData(msg.getExtData());
        params.setSessionId(msg.getGroupID());
        params.setMsgFlag("" + msg.getFlag());
        params.setMsgId(msg.getId());
        params.setSubject(msg.getSubject());
        params.setMsgType(msg.getType());
        SendMessageRequest request = new SendMessageRequest(params);
        sendCommand(request);
    }

    /**
     * Forwards a stored message to one user. The copy gets a new id, its attachment rows are
     * stored again under that id, and then the copy is stored and sent.
     */
    public void forwardToUser(BAMessage msg, BAUser user) {
        List<BAAttach> baAttachList = BADataHelper.getAttachesByMsgId(context, msg.getId());
        BANormalMsg tmpMsg = buildNormalMsg(msg, user);
        // Each attachment loaded for the original is given the copy's id as owner and a fresh GUID
        // before insertion, so it is written under a new attachment id rather than the original's.
        for (BAAttach attach : baAttachList) {
            attach.setOwnerId(tmpMsg.getId());
            attach.setAttachId(BAUtils.newGuid());
            BADataHelper.insertAttach(context, attach);
        }
        // The message row is inserted before sending, so the send-result handlers that look it up
        // by id (onMsgResponse, and failure code 601) can find it.
        BADataHelper.insertNormalMsg(context, tmpMsg);
        sendNormalMsg(tmpMsg);
    }

    /**
     * Same steps as forwardToUser, using buildGroupMsg, insertGroupMsg and sendGroupMsg;
     * receiverId is the group id.
     */
    public void forwardToGroup(BAMessage msg, String receiverId) {
        List<BAAttach> baAttachList = BADataHelper.getAttachesByMsgId(context, msg.getId());
        BAGroupMsg tmpMsg = buildGroupMsg(msg, receiverId);
        for (BAAttach attach : baAttachList) {
            attach.setOwnerId(tmpMsg.getId());
            attach.setAttachId(BAUtils.newGuid());
            BADataHelper.insertAttach(context, attach);
        }
        BADataHelper.insertGroupMsg(context, tmpMsg);
        sendGroupMsg(tmpMsg);
    }

    /**
     * Builds an outgoing group copy of msg for group receiverId, or returns null when receiverId
     * is null or empty (TextUtils.isEmpty covers both). Body, subject, attachments, extra data,
     * attachment count and data path come from msg; sender, ssid and time offset come from the
     * current login.
     */
    public BAGroupMsg buildGroupMsg(BAMessage msg, String receiverId) {
        if (TextUtils.isEmpty(receiverId)) return null;
        BAGroupMsg baTmpGroupMsg = new BAGroupMsg();
        baTmpGroupMsg.setBody(msg.getBody());
        baTmpGroupMsg.setSubject(msg.getSubject());
        baTmpGroupMsg.setAttachments(msg.getAttachments());
        baTmpGroupMsg.setExtData(msg.getExtData());
        baTmpGroupMsg.setAttachCount(msg.getAttachCount());
        baTmpGroupMsg.setDataPath(msg.getDataPath());
        baTmpGroupMsg.setMsgExtType("");
        baTmpGroupMsg.setGroupID(receiverId);
        // The date is the local clock minus the login's time difference, multiplied by 1000. For
        // example, 1,700,000,000,000 with a difference of 2,000 gives 1,699,999,998,000,000, well
        // inside the long range.
        baTmpGroupMsg.setDate((System.currentTimeMillis() - SdkManager.getInstance().getLoginInfo().getTimeDiff()) * 1000L);
        // Type 11, flag 0 and direction 1, the direction onMsgReceived and onGroupMsgReceived give
        // to messages the logged-in user sent.
        baTmpGroupMsg.setType(11);
        baTmpGroupMsg.setFlag(0);
        baTmpGroupMsg.setDirection(1);
        baTmpGroupMsg.setFromID(SdkManager.getInstance().getLoginInfo().getUserID());
        baTmpGroupMsg.setFromName(SdkManager.getInstance().getLoginInfo().getUserName());
        baTmpGroupMsg.setContentType("Text/Btf");
        baTmpGroupMsg.setId(BAUtils.newGuid());
        baTmpGroupMsg.setSsid(SdkManager.getInstance().getLoginInfo().getSsid());
        return baTmpGroupMsg;
    }

    /**
     * Builds an outgoing one-to-one copy of msg for baUser, returning null when baUser is null.
     * Unlike buildGroupMsg it uses type 0 and sets status 0; the date uses the same
     * clock-minus-difference-times-1000 formula.
     */
    public BANormalMsg buildNormalMsg(BAMessage msg, BAUser baUser) {
        if (baUser == null) return null;
        BANormalMsg baTmpNormalMsg = new BANormalMsg();
        baTmpNormalMsg.setToID(baUser.getID());
        baTmpNormalMsg.setToName(baUser.getName());
        baTmpNormalMsg.setDate((System.currentTimeMillis() - SdkManager.getInstance().getLoginInfo().getTimeDiff()) * 1000L);
        baTmpNormalMsg.setId(BAUtils.newGuid());
        baTmpNormalMsg.setFromID(SdkManager.getInstance().getLoginInfo().getUserID());
        baTmpNormalMsg.setFromName(SdkManager.getInstance().getLoginInfo().getUserName());
        baTmpNormalMsg.setType(0);
        baTmpNormalMsg.setFlag(0);
        baTmpNormalMsg.setDirection(1);
        baTmpNormalMsg.setContentType("Text/Btf");
        baTmpNormalMsg.setStatus(0);
        baTmpNormalMsg.setSsid(SdkManager.getInstance().getLoginInfo().getSsid());
        baTmpNormalMsg.setAttachCount(msg.getAttachCount());
        baTmpNormalMsg.setDataPath(msg.getDataPath());
        baTmpNormalMsg.setAttachments(msg.getAttachments());
        baTmpNormalMsg.setBody(msg.getBody());
        baTmpNormalMsg.setMsgExtType("");
        baTmpNormalMsg.setExtData(msg.getExtData());
        baTmpNormalMsg.setSubject(msg.getSubject());
        return baTmpNormalMsg;
    }

    /**
     * Packs a revoke into GroupParams with fields assigned as written: the receiver id in title,
     * the message id in groupId and the date in note. Level is 1 for a group message and 0
     * otherwise, and the command goes out as a MediaMessageCommand.
     */
    public void sendRevoke(BARevokeMsg msg) {
        GroupParams groupParams = new GroupParams();
        groupParams.setTitle(msg.getReceiverId());
        groupParams.setGroupId(msg.getMsgId());
        groupParams.setFromId(msg.getSenderId());
        groupParams.setFromName(msg.getFromName());
        groupParams.setNote(msg.getDate());
        groupParams.setMsgType(msg.getMsgType());
        if (msg.isGroup()) groupParams.setLevel(1);
        else groupParams.setLevel(0);
        MediaMessageCommand mediaCommand = new MediaMessageCommand(groupParams);
        sendCommand(mediaCommand);
    }

    /**
     * Sends a collect as a MessageContentCommand, with the collect's source in the session id
     * field.
     */
    public void sendCollect(BACollect collect) {
        AvCmdRecord params = new AvCmdRecord();
        params.setSendName(collect.getSendName());
        params.setUserId(collect.getSenderID());
        params.setContentType(collect.getContentType());
        params.setSessionId(collect.getSource());
        params.setContent(collect.getContent());
        MessageContentCommand request = new MessageContentCommand(params);
        sendCommand(request);
    }

    /**
     * Sends a ChatRoomQueryCommand with an empty TripleInfo; onGroupMsgReceived sends the same
     * command class with all three fields filled.
     */
    public void requestCollects() {
        ChatRoomQueryCommand request = new ChatRoomQueryCommand(new TripleInfo());
        sendCommand(request);
    }

    /**
     * Sends only the collect id, inside a ResourceRequestCommand.
     */
    public void removeCollect(String id) {
        CollectParams params = new CollectParams();
        params.setId(id);
        ResourceRequestCommand request = new ResourceRequestCommand(params);
        sendCommand(request);
    }

    /**
     * Sends the two ids in a GetFileInfo, setting receiver and sender by name.
     */
    public void sendStringPair(String sender, String receiver) {
        GetFileInfoParams params = new GetFileInfoParams();
        params.setReceiver(receiver);
        params.setSender(sender);
        GetFileInfo command = new GetFileInfo(params);
        sendCommand(command);
    }

    /**
     * Sends the four strings unchanged inside a LoginCommand.
     */
    public void sendFourFields(String type, String id, String source, String content) {
        FourFieldParams params = new FourFieldParams();
        params.setType(type);
        params.setId(id);
        params.setSource(source);
        params.setContent(content);
        LoginCommand request = new LoginCommand(params);
        sendCommand(request);
    }

    /**
     * Sends the offline-push flag as a SetOfflinePushSettings, together with the login's ssid and
     * user id. A code 834 response goes through onOfflinePushChanged, which stores the value that
     * response reports.
     */
    public void sendAvFlag(boolean flag) {
        AvFlagParams params = new AvFlagParams();
        params.setSsid(SdkManager.getInstance().getLoginInfo().getSsid());
        params.setUserId(SdkManager.getInstance().getLoginInfo().getUserID());
        params.setOfflinePush(flag);
        SetOfflinePushSettings command = new SetOfflinePushSettings(params);
        sendCommand(command);
    }

    /**
     * Returns true when the code is handled here and false otherwise, including codes 818, 830 and
     * 834, which do their work and then break out of the switch. BAResponse codes go to handlers
     * or listener calls; request commands with codes 419, 420, 601, 602 and 603 go to failure
     * marking, handleNteCmd or onAckReceived.
     */
    @Override
    public boolean handleCommand(BaseCommand command) {
        // Each code wraps the same BAResponse in the response class matching that code before
        // reading its fields.
        if (command instanceof BAResponse) {
            BAResponse response = (BAResponse) command;
            switch (response.getCmdCode()) {
                case 32:
                    BAResponseMC codeReply = new BAResponseMC(response);
                    // Code 32: a correct reply passes domain, phone and code to onVerifyCode, and
                    // any other reply gives onVerifyFailed. Either way the code counts as handled.
                    if (codeReply.isCorrect()) onVerifyCode(codeReply.getDomain(), codeReply.getPhone(), codeReply.getCode());
                    else onVerifyFailed();
                    return true;
                case 419:
                    onGroupMsgResponse(new BAResponseGMSG(response));
                    return true;
                case 420:
                    onGroupMsgReceived(new BAResponseGRM(response));
                    return true;
                case 448:
                    BAResponseGSR groupReadReply = new BAResponseGSR(response);
                    // Codes 448 and 603 call their handler only for a correct reply; an incorrect
                    // one is still reported as handled, with no callback.
                    if (groupReadReply.isCorrect()) onGroupMsgReadResult(groupReadReply);
                    return true;
                case 457:
                    onGroupCreated(new BAResponseGCC(response));
                    return true;
                case 459:
                    onGroupNotice(new BAResponseGNC(response));
                    return true;
                case 460:
                    onGroupUpdated(new BAResponseGCU(response));
                    return true;
                case 601:
                    onMsgResponse(new BAResponseMSG(response));
                    return true;
                case 602:
                    onMsgReceived(new BAResponseRCM(response));
                    return true;
                case 603:
                    BAResponseSMR readReply = new BAResponseSMR(response);
                    if (readReply.isCorrect()) onMsgReadResult(readReply);
                    return true;
                case 610:
                    BAResponseCC collectAddReply = new BAResponseCC(response);
                    // Code 610 passes the new collect's id and creation date on success and
                    // otherwise calls onCollectAddFailed. Code 611 swaps in the returned list on
                    // success and otherwise calls onCollectFailed.
                    if (collectAddReply.isCorrect())
                        onCollectAdded(collectAddReply.getId(), collectAddReply.getCreateDate());
                    else onCollectAddFailed();
                    return true;
                case 611:
                    BAResponseCGC collectListReply = new BAResponseCGC(response);
                    if (collectListReply.isCorrect()) replaceCollects(collectListReply.getCollects());
                    else onCollectFailed();
                    return true;
                case 612:
                    onCollectDeleted(new BAResponseCDC(response).getErrCode());
                    return true;
                case 640:
                    onFun(new BAResponseFUN(response));
                    return true;
                case 800:
                    handleNteMsg(new BAResponseNTE_MSG(response));
                    return true;
                case 801:
                    onOpmReceived(new BAResponseNTE_OPM(response));
                    return true;
                case 804:
                    handleNteGroupMsg(new BAResponseNTE_GMSG(response));
                    return true;
                case 811:
                    BAResponseNTE_POPM readNotice = new BAResponseNTE_POPM(response);
                    // For 811 and 812 the acknowledgement is sent before the handler runs, as it
                    // is for 822 to 825; only 820 calls its handler first.
                    sendAck(readNotice.getAck());
                    onMsgPending(readNotice.getMsgID());
                    return true;
                case 812:
                    BAResponseNTE_PGOPM groupReadNotice = new BAResponseNTE_PGOPM(response);
                    sendAck(groupReadNotice.getAck());
                    onStatusUpdate(groupReadNotice.getGroupID(), groupReadNotice.getMsgID());
                    return true;
                case 818:
                    onExtsResponse(new BAResponse_NTE_EXTS(response));
                    // 818 passes the notice to onExtsResponse and then leaves the switch, so
                    // handleCommand returns false.
                    break;
                case 820:
                    BAResponseNTE_FUN revokeNotice = new BAResponseNTE_FUN(response);
                    onNteFun(revokeNotice);
                    sendAck(revokeNotice.getAck());
                    return true;
                case 822:
                    BAResponseNTE_AV_SREQ avRequest = new BAResponseNTE_AV_SREQ(response);
                    sendAck(avRequest.getAck());
                    onAvRequest(avRequest);
                    return true;
                case 823:
                    BAResponseNTE_AV_SRET avReply = new BAResponseNTE_AV_SRET(response);
                    sendAck(avReply.getAck());
                    onAvReply(avReply);
                    return true;
                case 824:
                    BAResponseNTE_AV_PRET avPrepReply = new BAResponseNTE_AV_PRET(response);
                    sendAck(avPrepReply.getAck());
                    onAvPrepReply(avPrepReply);
                    return true;
                case 825:
                    BAResponseNTE_AV_MEETING avMeeting = new BAResponseNTE_AV_MEETING(response);
                    sendAck(avMeeting.getAck());
                    onAvMeeting(avMeeting);
                    return true;
                case 830:
                    // 830 only constructs the wrapper and keeps no reference to it; the method
                    // then returns false.
                    new BAResponse_NTE_AV(response);
                    break;
                case 834:
                    // 834 stores and reports the flag through onOfflinePushChanged, then returns
                    // false like 818 and 830.
                    onOfflinePushChanged(new BAResponseOLPUSH(response).isOfflinePush());
                    break;
                default:
                    break;
            }
        } else if (command instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
            // Request codes pick their cast: SendMessageRequest for 419, SendMailMessage for 601
            // and ReplyMessage for 603.
            com.bellelin.basdk.cmd.request.BaseCommand request = (com.bellelin.basdk.cmd.request.BaseCommand) command;
            short cmdCode = request.getCmdCode();
            switch (cmdCode) {
                case 419:
                    String msgId = ((SendMessageRequest) request).getSource().getMsgId();
                    // Marks the group row with status 2 before reporting the failure; 601 does the
                    // same for a one-to-one row through updateNormalMsgStatus.
                    BADataHelper.updateGroupMsgStatus(context, msgId, 2);
                    onGroupMsgFailed(msgId);
                    return true;
                case 420:
                    // 420 and 602 resend through handleNteCmd, which acts only on a SaveDraft or
                    // GetMessageList whose notice is still cached.
                    handleNteCmd(request);
                    return true;
                case 601:
                    String msgId1 = ((SendMailMessage) request).getSource().getMsgId();
                    BADataHelper.updateNormalMsgStatus(context, msgId1, 2);
                    onMsgFailed(msgId1);
                    return true;
                case 602:
                    handleNteCmd(request);
                    return true;
                case 603:
                    onAckReceived((ReplyMessage) request);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Records a meeting notice in the recent list under ID "-3", then either stores the AV command
     * or refreshes its receivers.
     */
    @Override
    public void onAvMeeting(BAResponseNTE_AV_MEETING response) {
        BARecent baRecent = new BARecent();
        baRecent.setID("-3");
        // The command date is divided by 1000 for the recent entry; for example,
        // 1,699,999,998,000,000 becomes 1,699,999,998,000.
        baRecent.setDate(response.getCmd().getDate() / 1000L);
        // "MeetReq" gives type 6 and "LiveMeetReq" gives type 8; for any other name the type is
        // not set here.
        if (response.getCmd().getCmdName().equals("MeetReq")) {
            baRecent.setType(6);
        } else if (response.getCmd().getCmdName().equals("LiveMeetReq")) {
            baRecent.setType(8);
        }
        BADataHelper.saveRecent(context, baRecent);

        // If the command id is already stored, only its receiver list is updated and the listener
        // is not called, so a repeated notice for the same id is reported once. A new id is saved
        // and reported.
        BAAVCmd cmd = BADataHelper.getAVCmdById(context, response.getCmd().getID());
        if (cmd != null) {
            BADataHelper.updateAVCmdReceiver(context, cmd.getID(), response.getCmd().getReceiver());
        } else {
            BADataHelper.saveAVCmd(context, response.getCmd());
            listener.onAVMeetingReceived(response);
        }

    }

    @Override
    public void onExtsResponse(BAResponse_NTE_EXTS extsCommand) {
        listener.onExtsReceived(extsCommand);
    }

    // Re-sends the notice acknowledgement for a cached notice
    private void handleNteCmd(com.bellelin.basdk.cmd.request.BaseCommand command) {
        // Looks the notice up in the cache under the message id. onMsgReceived and
        // onGroupMsgReceived remove it once the message arrives. The cast must match the notice
        // class cached by handleNteMsg or handleNteGroupMsg.
        if (command instanceof SaveDraft) {
            SaveDraft request = (SaveDraft) command;
            BANormalMsgNte nte = (BANormalMsgNte) nteCache.get(request.getDraftId());
            if (nte == null) return;
            // Rebuilds, field for field, the same SaveDraft that handleNteMsg sent for this
            // notice, so an identical request goes out while the notice is cached. Once
            // onMsgReceived has removed the entry, nothing is sent.
            NteMsgParams nteMsgParams = new NteMsgParams();
            nteMsgParams.setNoticeId(nte.getMsgId());
            nteMsgParams.setDraftId(nte.getMsgId());
            nteMsgParams.setSessionId(nte.getSenderId());
            nteMsgParams.setMsgType("0");
            SaveDraft draftCommand = new SaveDraft(nteMsgParams);
            sendCommand(draftCommand);
        } else if (command instanceof GetMessageList) {
            GetMessageList request = (GetMessageList) command;
            // Likewise repeats the GetMessageList built in handleNteGroupMsg, but only while the
            // BAGroupMsgNte is cached.
            BAGroupMsgNte nte = (BAGroupMsgNte) nteCache.get(request.getMsgId());
            if (nte == null) return;
            GetMessageListParams getMessageListParams = new GetMessageListParams();
            getMessageListParams.setSessionId(nte.getGroupId());
            getMessageListParams.setStartId(nte.getMsgId());
            getMessageListParams.setSenderId(nte.getSenderId());
            GetMessageList listCommand = new GetMessageList(getMessageListParams);
            sendCommand(listCommand);

        }
    }

    /**
     * Code 800: caches the notice, then asks for the message with a SaveDraft whose notice and
     * draft ids are both the message id and whose session id is the sender id. The entry must be
     * cached before sending, since both the reply (onMsgReceived) and a handed-back request
     * (handleNteCmd) look it up.
     */
    private void handleNteMsg(BAResponseNTE_MSG response) {
        nteCache.put(response.getMsgNte().getMsgId(), response.getMsgNte());
        NteMsgParams nteMsgParams = new NteMsgParams();
        nteMsgParams.setNoticeId(response.getMsgNte().getMsgId());
        nteMsgParams.setDraftId(response.getMsgNte().getMsgId());
        nteMsgParams.setSessionId(response.getMsgNte().getSenderId());
        nteMsgParams.setMsgType("0");
        SaveDraft command = new SaveDraft(nteMsgParams);
        sendCommand(command);
    }

    /**
     * Code 804: the same pattern for groups, asking with a GetMessageList that starts at the
     * notice's message id within its group.
     */
    private void handleNteGroupMsg(BAResponseNTE_GMSG response) {
        nteCache.put(response.getMsgNte().getMsgId(), response.getMsgNte());
        GetMessageListParams getMessageListParams = new GetMessageListParams();
        getMessageListParams.setSessionId(response.getMsgNte().getGroupId());
        getMessageListParams.setStartId(response.getMsgNte().getMsgId());
        getMessageListParams.setSenderId(response.getMsgNte().getSenderId());
        GetMessageList command = new GetMessageList(getMessageListParams);
        sendCommand(command);
    }

    /**
     * Stores and reports an incoming one-to-one message of type 0, 1, 3 or 5; other types are
     * dropped without a callback.
     */
    @Override
    public void onMsgReceived(BAResponseRCM response) {

        // A message id already in the store is ignored entirely, so a repeated delivery neither
        // sends a second acknowledgement nor fires the listener again.
        if (BADataHelper.getNormalMsgById(context, response.getMsg().getId()) != null) return;

        // When a notice is cached, its ack and ack parameter go back in a ForwardMessage, its ssid
        // is copied onto the message, and the entry is removed.
        BANewMsgNte nte = nteCache.get(response.getMsg().getId());
        if (nte != null) {
            ForwardMessageParams forwardMessageParams = new ForwardMessageParams();
            forwardMessageParams.setSessionId(nte.getAck());
            forwardMessageParams.setMessageId(nte.getAckParam());
            ForwardMessage command = new ForwardMessage(forwardMessageParams);
            sendCommand(command);
            response.getMsg().setSsid(nte.getSsid());
            nteCache.remove(response.getMsg().getId());
            // The status 5 set from a read notice holds for types 1 and 3; for types 0 and 5 the
            // block below overwrites it.
            if (nte.isRead()) response.getMsg().setStatus(5);
        }

        if (response.getMsg().getType() == 0 || response.getMsg().getType() == 1
                || response.getMsg().getType() == 3 || response.getMsg().getType() == 5) {
            if (response.getMsg().getType() == 0 || response.getMsg().getType() == 5) {
                // Sender ids are compared ignoring case, receiver ids exactly. With "u1" logged
                // in: from "U1" to "u1" gives direction 0 and status 4; from "u1" to "u2" gives
                // direction 1 and status 1; from "u2" gives direction 0 and status 4. If the id is
                // in pendingMsgIds, status becomes 3 in the first two cases and 5 in the last.
                if (response.getMsg().getFromID().equalsIgnoreCase(SdkManager.getInstance().getConnectionHandler().getLoginInfo().getUserID())) {
                    if (response.getMsg().getToID().equals(SdkManager.getInstance().getConnectionHandler().getLoginInfo().getUserID())) {
                        response.getMsg().setDirection(0);
                        if (pendingMsgIds.contains(response.getMsg().getId())) {
                            response.getMsg().setStatus(3);
                            // List.remove with a String argument removes the first matching
                            // element, so each arrival consumes one entry.
                            pendingMsgIds.remove(response.getMsg().getId());
                        } else
                            response.getMsg().setStatus(4);
                    } else {
                        response.getMsg().setDirection(1);
                        if (pendingMsgIds.contains(response.getMsg().getId())) {
                            response.getMsg().setStatus(3);
                            pendingMsgIds.remove(response.getMsg().getId());
                        } else
                            response.getMsg().setStatus(1);
                    }
                } else {
                    response.getMsg().setDirection(0);
                    if (pendingMsgIds.contains(response.getMsg().getId())) {
                        response.getMsg().setStatus(5);
                        pendingMsgIds.remove(response.getMsg().getId());
                    } else
                        response.getMsg().setStatus(4);
                }
            }

            // Type 3 bodies are parsed as XML only to take the app code (parseXml keeps app_code as
            // the app's desc); no attachments are extracted for them.
            if (response.getMsg().getType() != 3) {
                saveAttachments(response.getMsg());
            } else {
                BAApp app = BAResponseRCM.parseXml(response.getMsg().getBody());
                response.getMsg().setAppCode(app.getAppDesc());
            }
            BADataHelper.insertNormalMsg(context, response.getMsg());
            listener.onReceiveMessage(response);
        }
    }

    /**
     * Group counterpart of onMsgReceived, with no type filter; a null message or an id already
     * stored is ignored.
     */
    @Override
    public void onGroupMsgReceived(BAResponseGRM response) {
        if (response.getMsg() == null) return;
        if (BADataHelper.getGroupMsgById(context, response.getMsg().getId()) != null) return;
        BANewMsgNte nte = nteCache.get(response.getMsg().getId());
        if (nte != null) {
            TripleInfo tripleInfo = new TripleInfo();
            tripleInfo.setFirst(nte.getAck());
            tripleInfo.setSecond(nte.getAckParam());
            // The cached notice must be a BAGroupMsgNte, as handleNteGroupMsg stores; its group id
            // becomes the third field of the ChatRoomQueryCommand acknowledgement.
            tripleInfo.setThird(((BAGroupMsgNte) nte).getGroupId());
            ChatRoomQueryCommand groupConfirmCommand = new ChatRoomQueryCommand(tripleInfo);
            sendCommand(groupConfirmCommand);
            nteCache.remove(response.getMsg().getId());
            if (nte.isRead())
                response.getMsg().setStatus(5);
        }

        // Messages from the logged-in user (compared ignoring case) become direction 1 with status
        // 1, replacing any status 5 set from the notice. Others become direction 0 and keep the
        // status they had.
        if (response.getMsg().getFromID().equalsIgnoreCase(SdkManager.getInstance().getConnectionHandler().getLoginInfo().getUserID())) {
            response.getMsg().setDirection(1);
            response.getMsg().setStatus(1);
        } else
            response.getMsg().setDirection(0);
        saveAttachments(response.getMsg());
        BADataHelper.insertGroupMsg(context, response.getMsg());
        listener.onGroupMessageReceived(response);
    }

    /**
     * Parses attachments out of the message body through BAUtils and inserts each one without
     * checking for existing rows, so onMsgResponse and onGroupMsgResponse delete a message's
     * attachments before calling it.
     */
    private void saveAttachments(BAMessage msg) {
        List<BAAttach> baAttachList = BAUtils.parseAttachments(msg);
        for (BAAttach baAttach : baAttachList) {
            BADataHelper.insertAttach(context, baAttach);
        }
    }

    /**
     * Parses and stores a collect's attachments only when none are stored yet under the collect's
     * id, so fetching the same collect list again adds no duplicate rows.
     */
    private void saveCollectAttachments(BACollect collect) {
        List<BAAttach> baAttachList = BADataHelper.getAttachesByMsgId(context, collect.getID());
        if (baAttachList.size() > 0) return;
        baAttachList = BAUtils.parseCollectAttachments(collect);
        for (BAAttach baAttach : baAttachList) {
            BADataHelper.insertAttach(context, baAttach);
        }
    }

    /**
     * Code 603: marks the one-to-one message with status 5, then notifies the listener.
     */
    @Override
    public void onMsgReadResult(BAResponseSMR response) {
        BADataHelper.updateNormalMsgStatus(context, response.getMsgID(), 5);
        listener.onMessageReadResult(response);
    }

    public void onGroupMsgReadResult(BAResponseGSR response) {
        // A correct 448 response stores status 5, then reports to listener.onGroupMessageReadResult.
        BADataHelper.updateGroupMsgStatus(context, response.getMsgID(), 5);
        listener.onGroupMessageReadResult(response);
    }

    /**
     * Left empty; group read results reach the listener through onGroupMsgReadResult.
     */
    @Override
    public void onGroupSendAck(BAResponseGSR response) {
    }

    /**
     * Marks the message of a ReplyMessage handed back with code 603 with status 6 before reporting
     * it.
     */
    @Override
    public void onAckReceived(ReplyMessage command) {
        BADataHelper.updateNormalMsgStatus(context, command.getSource().getMsgId(), 6);
        listener.onResponseResult(command);
    }

    /**
     * Code 811: marks status 5 and notifies at once. The id also goes into pendingMsgIds, so if
     * the message itself arrives later, onMsgReceived uses the entry to pick status 3 or 5 for
     * types 0 and 5.
     */
    @Override
    public void onMsgPending(String msgID) {
        BADataHelper.updateNormalMsgStatus(context, msgID, 5);
        listener.onMessageRead(msgID);
        pendingMsgIds.add(msgID);
    }

    /**
     * Handles the code 601 result for a sent message. An incorrect reply reports failure with the
     * message id; a correct one may rewrite the stored row before onMessageSent is called.
     */
    @Override
    public void onMsgResponse(BAResponseMSG response) {
        if (response.isCorrect()) {
            // When getFiltererr is 2, the reply's content and subject replace the stored ones: old
            // attachments and the row are deleted, attachments are re-parsed from the new body,
            // and the row is inserted again. The row is read without a null check, so it must
            // already be stored. When getFiltererr is 4, only the reply's date and status 101 are
            // written.
            if (response.getFiltererr() == 2) {
                BANormalMsg msg = BADataHelper.getNormalMsgById(context, response.getMsgID());
                msg.setBody(response.getContent());
                msg.setSubject(response.getSubject());
                BADataHelper.deleteAttachesByMsgId(context, response.getMsgID());
                BADataHelper.deleteNormalMsg(context, response.getMsgID());
                saveAttachments(msg);
                BADataHelper.insertNormalMsg(context, msg);
                // The recent entry is keyed by the receiver id, with type 1, and shows the new
                // body.
                BARecent recent = new BARecent();
                recent.setID(msg.getToID());
                recent.setDate(msg.getDate(true));
                recent.setContent(msg.getBody());
                recent.setType(1);
                BADataHelper.saveRecent(context, recent);
            } else if (response.getFiltererr() == 4)
                BADataHelper.updateNormalMsgDateStatus(context, response.getMsgID(), response.getMsgDate(), 101);
            listener.onMessageSent(response);
        } else listener.onMessageSendFailed(response.getMsgID());
    }

    @Override
    public void onMsgFailed(String msgId) {
        listener.onMessageSendFailed(msgId);
    }

    /**
     * Code 801: acknowledges first. A message already stored is set to status 3 and reported;
     * otherwise its id waits in pendingMsgIds, with no listener call, until onMsgReceived applies
     * it.
     */
    @Override
    public void onOpmReceived(BAResponseNTE_OPM response) {
        sendAck(response.getAck());
        String msgId = response.getMsgID();
        BANormalMsg msg = BADataHelper.getNormalMsgById(context, msgId);
        if (msg == null) pendingMsgIds.add(msgId);
        else {
            msg.setStatus(3);
            BADataHelper.updateNormalMsgStatus(context, msg.getId(), msg.getStatus());
            listener.onMessageAcked(response);
        }
    }

    /**
     * Code 812: marks the group message with status 5 and reports both the group and message ids.
     */
    @Override
    public void onStatusUpdate(String groupId, String msgId) {
        BADataHelper.updateGroupMsgStatus(context, msgId, 5);
        listener.onGroupMessageRead(groupId, msgId);
    }

    @Override
    public void onGroupMsgFailed(String msgId) {
        listener.onGroupMessageSendError(msgId);
    }

    /**
     * Group counterpart of onMsgResponse: getFiltererr 2 rewrites the stored row and its
     * attachments, and 4 writes the date and status 101. An incorrect reply produces no callback
     * here; failures reach the listener through onGroupMsgFailed from code 419 requests.
     */
    @Override
    public void onGroupMsgResponse(BAResponseGMSG response) {
        if (response.isCorrect()) {
            if (response.getFiltererr() == 2) {
                BAGroupMsg msg = BADataHelper.getGroupMsgById(context, response.getMsgID());
                msg.setBody(response.getContent());
                BADataHelper.deleteAttachesByMsgId(context, response.getMsgID());
                BADataHelper.deleteGroupMsg(context, response.getMsgID());
                msg.setSubject(response.getSubject());
                saveAttachments(msg);
                BADataHelper.insertGroupMsg(context, msg);
                BARecent recent = new BARecent();
                recent.setID(msg.getGroupID());
                recent.setDate(msg.getDate(true));
                recent.setContent(msg.getBody());
                // The recent entry's type depends on the stored group: 3 when the group's type is
                // 2, otherwise 2. The group must be stored for this lookup.
                if (BADataHelper.getGroupById(context, msg.getGroupID()).getType() == 2)
                    recent.setType(3);
                else recent.setType(2);
                BADataHelper.saveRecent(context, recent);
            } else if (response.getFiltererr() == 4)
                BADataHelper.updateGroupMsgDateStatus(context, response.getMsgID(), response.getMsgDate(), 101);
            listener.onGroupMessageSent(response);
        }
    }

    /**
     * This method and the next five pass the parsed response straight to one listener method with
     * no storage work, for codes 822, 823, 824, 457, 459 and 460 in that order.
     */
    @Override
    public void onAvRequest(BAResponseNTE_AV_SREQ response) {
        listener.onAVCallReceived(response);
    }

    @Override
    public void onAvReply(BAResponseNTE_AV_SRET response) {
        listener.onAVCallReplied(response);
    }

    @Override
    public void onAvPrepReply(BAResponseNTE_AV_PRET response) {
        listener.onAVCallHandledElsewhere(response);
    }

    @Override
    public void onGroupCreated(BAResponseGCC response) {
        listener.onGroupAVCallCreated(response);
    }

    @Override
    public void onGroupNotice(BAResponseGNC response) {
        listener.onGroupAVCallReceived(response);
    }

    @Override
    public void onGroupUpdated(BAResponseGCU response) {
        listener.onGroupAVBannerReceived(response);
    }

    /**
     * Collect results other than the list (add, add failure, list failure, delete) go straight to
     * the listener; replaceCollects is the only collect handler that writes storage.
     */
    @Override
    public void onCollectAdded(String id, long createDate) {
        listener.onCollectAdded(id, createDate);
    }

    @Override
    public void onCollectAddFailed() {
        listener.onCollectFailed();
    }

    /**
     * Code 611: replaces the stored collect rows with the fetched list in one batch, then reports
     * the list.
     */
    @Override
    public void replaceCollects(ArrayList<BACollect> collects) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The delete is queued first, so within the batch it comes before every insert.
        operations.add(ContentProviderOperation.newDelete(BAProvider.ChatMessages.contentUri).build());
        for (BACollect collect : collects) {
            // The list names each message's sender by id only: the name is the stored user's.
            BAUser sender = BADataHelper.getUserById(context, collect.getSenderID());
            if (sender != null) {
                collect.setSendName(sender.getName());
            }
            ContentValues cv = new ContentValues();
            cv.put("ID", collect.getID());
            cv.put("SENDERID", collect.getSenderID());
            cv.put("SENDNAME", collect.getSendName());
            cv.put("CONTENTTYPE", collect.getContentType());
            cv.put("SOURCE", collect.getSource());
            cv.put("CONTENT", collect.getContent());
            cv.put("CREATEDATE", collect.getCreateDate());
            operations.add(ContentProviderOperation.newInsert(BAProvider.ChatMessages.contentUri).withValues(cv).build());
            // Attachments are written directly for each collect inside the loop, before the batch
            // is applied; saveCollectAttachments skips collects that already have attachment rows.
            saveCollectAttachments(collect);
        }
        try {
            // applyBatch throws checked exceptions. Any failure is printed, and the listener still
            // receives the list, with sender names filled in wherever a stored user was found.
            context.getContentResolver().applyBatch(BAProvider.authority, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onCollectListFetched(collects);
    }

    @Override
    public void onCollectFailed() {
        listener.onCollectListFailed();
    }

    @Override
    public void onCollectDeleted(int errCode) {
        listener.onCollectDeleted(errCode);
    }

    @Override
    public void onVerifyCode(String domain, String account, String code) {
        listener.onMessageCodeFetched(domain, account, code);
    }

    @Override
    public void onVerifyFailed() {
        listener.onMessageCodeFailed();
    }

    /**
     * Code 834: stores the flag in SettingsStore before telling the listener, so settings read
     * during the callback already hold the new value.
     */
    @Override
    public void onOfflinePushChanged(boolean result) {
        SettingsStore.getInstance().setNotifyEnabled(result);
        listener.onOfflinePushChanged(result);
    }

    /**
     * Code 820 notice; handleCommand sends the acknowledgement after this returns.
     */
    @Override
    public void onNteFun(BAResponseNTE_FUN command) {
        listener.onRevokeNotice(command);
    }

    @Override
    public void onFun(BAResponseFUN command) {
        listener.onRevokeResult(command);
    }
}
