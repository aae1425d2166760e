package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GSR: its values in param order.
 */
public class BAResponseGSR extends ABSResponse {
    private String msgID;

    public BAResponseGSR(BAResponse response) {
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
