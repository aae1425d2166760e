/*
 * Builds command 601 with the session id and user id as positional values. Eight named properties
 * come from NormalMsgRequest, and the body is set through setContent.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.NormalMsgRequest;

public class SendMailMessage extends BaseCommand {

    public NormalMsgRequest getSource() {
        return source;
    }
    /**
     * Holds the params object for getSource; populate assigns it from the superclass constructor,
     * so it must have no initializer.
     */
    private NormalMsgRequest source;

    public SendMailMessage(NormalMsgRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        NormalMsgRequest cmd = (NormalMsgRequest) params;

        source = cmd;
        //601
        setCmdCode((short) 601);
        // Session id comes before user id; keep this order when editing.
        setParam(cmd.getSessionId());
        setParam(cmd.getUserId());

        setProp("Subject", cmd.getSubject());
        setProp("MsgID", cmd.getMsgId());
        setProp("MsgFlag", cmd.getMsgFlag());
        setProp("MsgType", cmd.getMsgType());
        setProp("SourceMsgID", cmd.getSourceMsgId());
        setProp("ExtData", cmd.getExtData());
        setProp("Attachments", cmd.getAttachments());
        setProp("Content-Type", cmd.getContentType());
        setContent(cmd.getContent());
    }
}
