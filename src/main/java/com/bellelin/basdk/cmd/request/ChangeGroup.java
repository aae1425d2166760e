/*
 * Builds command 506 for one user: the user id is the positional value, and the old and new group
 * ids go in as named properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ChangeGroupParams;

public class ChangeGroup extends BaseCommand {

    public ChangeGroup(ChangeGroupParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        ChangeGroupParams cmd = (ChangeGroupParams) params;
         //506
        setCmdCode((short) 506);
        setParam(cmd.getUserId());

        setProp("OldGroupID",cmd.getOldGroupId());
        setProp("NewGroupID",cmd.getNewGroupId());
    }
}
