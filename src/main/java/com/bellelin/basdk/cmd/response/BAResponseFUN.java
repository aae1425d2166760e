package com.bellelin.basdk.cmd.response;

/**
 * Reply or push FUN: its values in param order.
 */
public class BAResponseFUN extends ABSResponse {
    private String status;

    public BAResponseFUN(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        status = response.getParam(0);
    }

    public String getStatus() {
        return status;
    }
}
