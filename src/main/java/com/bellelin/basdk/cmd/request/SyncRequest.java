/*
 * Builds command 203 with the sync type and then the sync version as positional values, and the
 * sync id under the lower-case syncid key.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GroupNoticeRequest;

public class SyncRequest extends BaseCommand {

    public SyncRequest(GroupNoticeRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GroupNoticeRequest cmd = (GroupNoticeRequest) params;
        //203
        setCmdCode((short) 203);
        setParam(cmd.getSyncType());
        setParam(cmd.getSyncVersion());
        setProp("syncid", cmd.getSyncId());
    }
}
