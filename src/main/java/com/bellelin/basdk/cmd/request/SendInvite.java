/*
 * Builds command 448 with the group, user and invite ids as positional values and the sender id
 * and subject as the SenderID and Subject properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupSendParams;

public class SendInvite extends BaseCommand {


    public SendInvite(GroupSendParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupSendParams cmd = (GroupSendParams) params;

        setCmdCode((short) 448);
        setParam(cmd.getGroupId());
        setParam(cmd.getUserId());
        setParam(cmd.getInviteId());

        setProp("SenderID", cmd.getSenderId());
        setProp("Subject", cmd.getSubject());
    }
}
