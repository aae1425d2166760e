/*
 * Builds command 500 from SyncDataParams, with the sync type as its positional value and the sync
 * id as the SyncID property.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.SyncDataParams;

public class LoginRequest extends BaseCommand {


    public LoginRequest(SyncDataParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        SyncDataParams cmd = (SyncDataParams) params;
        //500
        setCmdCode((short) 500);
        setParam(cmd.getSyncType());
        setProp("SyncID", cmd.getSyncId());
    }
}
