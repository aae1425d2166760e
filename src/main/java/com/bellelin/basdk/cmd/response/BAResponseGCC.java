package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GCC: its values in param order.
 */
public class BAResponseGCC extends ABSResponse {

    public BAResponseGCC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
    }
}
