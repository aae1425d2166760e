package com.bellelin.basdk.cmd.response;

/**
 * Reply or push FUN: its values in param order.
 */
public class BAResponseFUN extends ABSResponse {
    private int status;

    public BAResponseFUN(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        status = response.getParamToInt(0);
    }

    public int getStatus() {
        return status;
    }
}
