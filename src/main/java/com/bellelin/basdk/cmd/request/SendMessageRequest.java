/*
 * Builds command 419 with only the session id as a positional value. Message id, extra data, flag,
 * content type, attachments, subject and type become properties, and the body is set through
 * setContent.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupMsgRequest;

public class SendMessageRequest extends BaseCommand {

    public GroupMsgRequest getSource() {
        return source;
    }
    /**
     * Holds the params object for getSource; it is assigned in populate, so it must have no
     * initializer.
     */
    private GroupMsgRequest source;

    public SendMessageRequest(GroupMsgRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupMsgRequest cmd = (GroupMsgRequest) params;
        source = cmd;
        setCmdCode((short) 419);
        setParam(cmd.getSessionId());
        setProp("MsgID", cmd.getMsgId());
        setProp("ExtData", cmd.getExtData());
        setProp("MsgFlag", cmd.getMsgFlag());
        setProp("Content-Type", cmd.getContentType());
        setProp("Attachments", cmd.getAttachments());
        setProp("Subject", cmd.getSubject());
        // This key is msgType with a lower-case m, unlike the MsgType key used by SendMailMessage
        // and ReplyMessage.
        setProp("msgType", cmd.getMsgType());
        setContent(cmd.getContent());
    }
}
