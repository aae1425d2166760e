package com.bellelin.basdk.cmd.response;

/**
 * Reply or push SMR: its values in param order.
 */
public class BAResponseSMR extends ABSResponse {
    private String msgID;

    public BAResponseSMR(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        msgID = response.getParam(0);
    }

    public String getMsgID() {
        return msgID;
    }
}
