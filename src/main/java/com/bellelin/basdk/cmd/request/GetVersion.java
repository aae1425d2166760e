/*
 * Command 11, carrying only its code; its null argument is never read.
 */
package com.bellelin.basdk.cmd.request;

public class GetVersion extends BaseCommand {
    public GetVersion() {
        super(null);
    }

    @Override
    public void populate(Object params) {
        //011
        setCmdCode((short) 11);
    }
}
