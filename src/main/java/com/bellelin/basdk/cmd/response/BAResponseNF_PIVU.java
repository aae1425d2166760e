package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_PIVU: its values in param order.
 */
public class BAResponseNF_PIVU extends BAResponseBaseNte {

    public BAResponseNF_PIVU(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
    }
}
