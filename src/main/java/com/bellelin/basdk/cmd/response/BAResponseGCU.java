package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GCU: its values in param order.
 */
public class BAResponseGCU extends ABSResponse {

    public BAResponseGCU(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
    }
}
