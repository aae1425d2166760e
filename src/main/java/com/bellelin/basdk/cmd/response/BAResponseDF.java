package com.bellelin.basdk.cmd.response;

/**
 * Reply or push DF: its values in param order.
 */
public class BAResponseDF extends BAResponseBaseNte {
    private String userId;

    public BAResponseDF(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        userId = response.getParam(0);
    }

    public String getUserId() {
        return userId;
    }
}
