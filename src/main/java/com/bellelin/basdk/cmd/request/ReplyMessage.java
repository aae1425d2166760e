/*
 * Builds command 603 with the session id, user id and message id as positional values, plus
 * sender, subject and type properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.MsgNoticeParams;

public class ReplyMessage extends BaseCommand {

    public MsgNoticeParams getSource() {
        return source;
    }
    /**
     * Holds the whole params object for getSource; it is assigned in populate during the
     * superclass constructor, so an initializer here would overwrite it.
     */
    private MsgNoticeParams source;

    public ReplyMessage(MsgNoticeParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        MsgNoticeParams cmd = (MsgNoticeParams) params;
        source = cmd;
        //603
        setCmdCode((short) 603);

        setParam(cmd.getSessionId());
        setParam(cmd.getUserId());
        setParam(cmd.getMsgId());

        setProp("SenderID", cmd.getSenderId());
        setProp("Subject", cmd.getSubject());
        setProp("MsgType", cmd.getMsgType());
    }
}
