/*
 * Builds command 502 with the user id as its positional value and the group id as the GroupID
 * property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.QueryGroupMembersParams;

public class QueryGroupMembers extends BaseCommand {

    public QueryGroupMembers(QueryGroupMembersParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        QueryGroupMembersParams cmd = (QueryGroupMembersParams) params;

        setCmdCode((short) 502);
        setParam(cmd.getUserId());
        setProp("GroupID", cmd.getGroupId());
    }
}
