/*
 * Builds command 409 with the group id and the with-name value as positional values and the user
 * list as the Users property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GetUserListParams;

public class GetUserList extends BaseCommand {

    public GetUserList(GetUserListParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GetUserListParams cmd = (GetUserListParams) params;
        setCmdCode((short) 409);
        setParam(cmd.getGroupId());
        setParam(cmd.getWithName());
        setProp("Users", cmd.getUsers());
    }
}
