/*
 * Builds command 507 with the user, session and device ids as positional values and the group id
 * and description as the GroupID and Desc properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.UpdateGroupInfoParams;

public class UpdateGroupInfo extends BaseCommand {


    /**
     * Takes any Object, but populate casts it to UpdateGroupInfoParams, so any other type throws
     * ClassCastException during construction.
     */
    public UpdateGroupInfo(Object params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        UpdateGroupInfoParams cmd = (UpdateGroupInfoParams) params;
        setCmdCode((short) 507);
        setParam(cmd.getUserId());
        setParam(cmd.getSessionId());
        setParam(cmd.getDeviceId());
        setProp("GroupID", cmd.getGroupId());
        setProp("Desc", cmd.getDesc());
    }
}
