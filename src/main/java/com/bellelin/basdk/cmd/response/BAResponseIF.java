package com.bellelin.basdk.cmd.response;

/**
 * Reply or push IF: its values in param order.
 */
public class BAResponseIF extends BAResponseBaseNte {

    public BAResponseIF(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
    }
}
