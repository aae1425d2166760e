/*
 * Builds command 416, which carries one positional value: the file id from
 * CancelFileTransferParams.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.CancelFileTransferParams;

public class CancelFileTransfer extends BaseCommand {

    public CancelFileTransfer(CancelFileTransferParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        // Any other params type throws ClassCastException here; null passes the cast and fails at
        // the getter.
        CancelFileTransferParams cmd = (CancelFileTransferParams) params;
        setCmdCode((short) 416);

        setParam(cmd.getFileId());

    }
}
