/*
 * Builds command 456 from ModifyGroupRequest with three positional values in this order: group id,
 * role and user id.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ModifyGroupRequest;

public class QueryMemberRole extends BaseCommand {

    public QueryMemberRole(ModifyGroupRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        ModifyGroupRequest cmd = (ModifyGroupRequest) params;
        setCmdCode((short) 456);
        setParam(cmd.getGroupId());
        setParam(cmd.getRole());
        setParam(cmd.getUserId());
    }
}
