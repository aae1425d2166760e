/*
 * Builds command 411, which carries one Data property made by joining the code and the value with
 * a semicolon.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.CodedCmdParams;

public class SendPresence extends BaseCommand {


    public SendPresence(CodedCmdParams params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        CodedCmdParams cmd = (CodedCmdParams) params;
        setCmdCode((short) 411);
        // Code 3 with value "on" gives "3;on"; if getValue returns null, string concatenation
        // inserts the text null.
        setProp("Data", cmd.getCode() + ";" + cmd.getValue());
    }
}
