/*
 * Command 114, carrying only its code; populate ignores the null it receives.
 */
package com.bellelin.basdk.cmd.request;

public class GetSettings extends BaseCommand {

    public GetSettings() {
        super(null);
    }

    @Override
    public void populate(Object params) {
        //114
        setCmdCode((short) 114);
    }
}
