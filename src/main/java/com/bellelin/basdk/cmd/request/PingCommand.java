/*
 * Sets only command code 113 and ignores the populate argument.
 */
package com.bellelin.basdk.cmd.request;

public class PingCommand extends BaseCommand {

    public PingCommand() {
        super(null);
    }

    @Override
    public void populate(Object param) {
        setCmdCode((short) 113);
    }

}
