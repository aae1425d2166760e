/*
 * Builds command 413 with the group id as its positional value and the notice text as the Notice
 * property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.SendNoticeParams;

public class SendNotice extends BaseCommand {


    public SendNotice(SendNoticeParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        SendNoticeParams cmd = (SendNoticeParams) params;

        setCmdCode((short) 413);
        setParam(cmd.getGroupId());
        setProp("Notice", cmd.getNotice());
    }
}
