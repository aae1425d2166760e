/*
 * Command 264, carrying only its code; any params passed in are ignored.
 */
package com.bellelin.basdk.cmd.request;

public class KeepAlive extends BaseCommand {

    public KeepAlive(Object params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        setCmdCode((short) 264);
    }
}
