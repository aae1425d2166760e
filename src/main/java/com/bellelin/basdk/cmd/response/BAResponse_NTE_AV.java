package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_AV: its values in param order.
 */
public class BAResponse_NTE_AV extends BAResponseBaseNte {

    public BAResponse_NTE_AV(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
    }
}
