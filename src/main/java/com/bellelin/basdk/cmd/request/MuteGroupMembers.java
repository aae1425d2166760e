/*
 * Builds command 463 from GroupListRequest: user id, device id and timestamp become positional
 * values, and mute type, mute ids, group id and group name become properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupListRequest;

public class MuteGroupMembers extends BaseCommand {


    public MuteGroupMembers(GroupListRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupListRequest cmd = (GroupListRequest) params;
        //463
        setCmdCode((short) 463);
        setParam(cmd.getUserId());
        setParam(cmd.getDeviceId());
        setParam(cmd.getTimestamp());

        // The property keys are lower case here, so keep them exactly as written.
        setProp("mutetype", cmd.getMuteType());
        setProp("muteids", cmd.getMuteIds());
        setProp("groupid", cmd.getGroupId());
        setProp("groupname", cmd.getGroupName());

    }
}
