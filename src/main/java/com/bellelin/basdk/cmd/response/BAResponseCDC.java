package com.bellelin.basdk.cmd.response;

/**
 * Reply or push CDC: its values in param order.
 */
public class BAResponseCDC extends ABSResponse {

    public BAResponseCDC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
    }
}
