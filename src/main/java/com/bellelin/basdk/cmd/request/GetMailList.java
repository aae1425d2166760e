/*
 * Command 600, carrying only its code; populate never reads its null argument.
 */
package com.bellelin.basdk.cmd.request;

public class GetMailList extends BaseCommand {

    public GetMailList() {
        super(null);
    }

    @Override
    public void populate(Object params) {
         //600
        setCmdCode((short) 600);
    }
}
