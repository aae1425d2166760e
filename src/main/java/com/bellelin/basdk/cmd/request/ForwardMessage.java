/*
 * Builds command 604 with two positional values, the session id first and then the message id, and
 * no named properties.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.ForwardMessageParams;

public class ForwardMessage extends BaseCommand {

    public ForwardMessage(ForwardMessageParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        ForwardMessageParams cmd = (ForwardMessageParams) params;
        //604
        setCmdCode((short) 604);
        setParam(cmd.getSessionId());
        setParam(cmd.getMessageId());
    }
}
