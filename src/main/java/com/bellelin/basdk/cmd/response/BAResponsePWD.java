package com.bellelin.basdk.cmd.response;

/**
 * Reply or push PWD: its values in param order.
 */
public class BAResponsePWD extends ABSResponse {

    public BAResponsePWD(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
    }
}
