/*
 * Sets only command code 611 and ignores the populate argument; the constructor hands its
 * superclass null.
 */
package com.bellelin.basdk.cmd.request;

public class AckCommand extends BaseCommand {

    public AckCommand() {
        super(null);
    }

    @Override
    public void populate(Object params) {
        setCmdCode((short) 611);
    }
}
