/*
 * Builds command 414, whose only content is the message id from DeleteMessageParams, passed as one
 * positional value.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.DeleteMessageParams;

public class DeleteMessage extends BaseCommand {


    public DeleteMessage(DeleteMessageParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        DeleteMessageParams cmd = (DeleteMessageParams) params;

        setCmdCode((short) 414);

        setParam(cmd.getMessageId());
    }
}
