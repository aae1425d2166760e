/*
 * Builds request 505 from a GroupQuitData, sending only its group ID as a positional param and no
 * properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupQuitData;

public class GroupQuitCommand extends BaseCommand {

    public GroupQuitCommand(GroupQuitData params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupQuitData message = (GroupQuitData) params;
        setCmdCode((short) 505);
        setParam(message.getGroupId());
    }

}
