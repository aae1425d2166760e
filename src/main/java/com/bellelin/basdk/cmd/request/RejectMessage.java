/*
 * Builds command 608 from AvNotifyParams with six positional values: the session, user, group,
 * recipient and sender ids, then the message type.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AvNotifyParams;

public class RejectMessage extends BaseCommand {

    public RejectMessage(AvNotifyParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        AvNotifyParams cmd = (AvNotifyParams) params;
         //608
        setCmdCode((short) 608);
        setParam(cmd.getSessionId());
        setParam(cmd.getUserId());
        setParam(cmd.getGroupId());
        setParam(cmd.getRecipientId());
        setParam(cmd.getSenderId());
        setParam(cmd.getMsgType());

        // Content type, subject and reason go in as named properties, and the body is set
        // separately through setContent.
        setProp("Content-Type",cmd.getContentType());
        setProp("Subject",cmd.getSubject());
        setProp("Reason",cmd.getReason());
        setContent(cmd.getContent());
    }

}
