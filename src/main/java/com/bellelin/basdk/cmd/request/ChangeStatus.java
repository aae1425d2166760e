/*
 * Builds command 205 from three positional values: user id, status and a fixed third value.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ChangeStatusParams;

public class ChangeStatus extends BaseCommand {


    public ChangeStatus(ChangeStatusParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        ChangeStatusParams cmd = (ChangeStatusParams) params;
        setCmdCode((short) 205);
        setParam(cmd.getUserId());
        setParam(cmd.getStatus());
        // Always the literal "1", whatever the params hold.
        setParam("1");
    }
}
