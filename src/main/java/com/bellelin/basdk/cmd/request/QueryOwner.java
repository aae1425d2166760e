/*
 * Builds command 407 with the user id as its positional value and the owner's id, ssid and name as
 * the OwID, OwSSID and OwName properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.AddUserRequest;

public class QueryOwner extends BaseCommand {


    public QueryOwner(AddUserRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        AddUserRequest cmd = (AddUserRequest) params;
        setCmdCode((short) 407);
        setParam(cmd.getUserId());
        setProp("OwID", cmd.getOwnerId());
        setProp("OwSSID", cmd.getOwnerSsid());
        setProp("OwName", cmd.getOwnerName());
    }
}
