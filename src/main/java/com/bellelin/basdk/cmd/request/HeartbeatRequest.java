/*
 * Command 400, carrying only its code; populate ignores its argument.
 */
package com.bellelin.basdk.cmd.request;

public class HeartbeatRequest extends BaseCommand {




    public HeartbeatRequest() {
        super(null);
    }

    @Override
    public void populate(Object params) {
        setCmdCode((short) 400);
    }
}
