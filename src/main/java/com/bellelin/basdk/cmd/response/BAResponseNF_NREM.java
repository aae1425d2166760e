package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_NREM: its values in param order.
 */
public class BAResponseNF_NREM extends BAResponseBaseNte {
    private String userId;

    public BAResponseNF_NREM(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        userId = response.getParam(1);
    }

    public String getUserId() {
        return userId;
    }
}
