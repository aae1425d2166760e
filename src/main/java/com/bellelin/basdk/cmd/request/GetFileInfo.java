/*
 * Builds command 32 from a sender and a receiver, passed in that order.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.GetFileInfoParams;

public class GetFileInfo extends BaseCommand {

    /**
     * Takes any Object, but populate casts it to GetFileInfoParams, so any other type fails during
     * construction.
     */
    public GetFileInfo(Object params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        GetFileInfoParams cmd = (GetFileInfoParams) params;
        setCmdCode((short) 32);
        setParam(cmd.getSender());
        setParam(cmd.getReceiver());
    }
}
