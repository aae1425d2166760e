/*
 * Builds command 403 from SetGroupNameRequest, with the id first and then the name as positional
 * values.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.SetGroupNameRequest;

public class UpdateContact extends BaseCommand {

    public UpdateContact(SetGroupNameRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        SetGroupNameRequest cmd = (SetGroupNameRequest) params;
        setCmdCode((short) 403);
        setParam(cmd.getId());
        setParam(cmd.getName());
    }
}
