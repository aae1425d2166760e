/*
 * Command 14, carrying only its code; populate never reads its null argument.
 */
package com.bellelin.basdk.cmd.request;

public class LogoutRequest extends BaseCommand {




    public LogoutRequest() {
        super(null);
    }

    @Override
    public void populate(Object params) {
        //14
        setCmdCode((short) 14);
    }
}
