/*
 * Builds command 412 with no positional values; its only content is the request's data, set as the
 * Data property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GetGroupRequest;

public class SendNotify extends BaseCommand {


    public SendNotify(GetGroupRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GetGroupRequest cmd = (GetGroupRequest) params;
        setCmdCode((short) 412);
        setProp("Data", cmd.getData());
    }
}
