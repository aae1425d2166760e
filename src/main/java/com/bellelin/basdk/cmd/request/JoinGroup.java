/*
 * Builds command 504 with the group id and then the invite code as its two positional values.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.JoinGroupParams;

public class JoinGroup extends BaseCommand {


    public JoinGroup(JoinGroupParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        JoinGroupParams cmd = (JoinGroupParams) params;

        setCmdCode((short) 504);
        setParam(cmd.getGroupId());
        setParam(cmd.getInviteCode());
    }
}
