package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_POPM: its values in param order.
 */
public class BAResponseNTE_POPM extends BAResponseBaseNte {
    private String msgID;

    public BAResponseNTE_POPM(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        msgID = response.getParam(0);
    }

    public String getMsgID() {
        return msgID;
    }
}
