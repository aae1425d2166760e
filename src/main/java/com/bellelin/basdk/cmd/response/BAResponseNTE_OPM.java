package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_OPM: its values in param order.
 */
public class BAResponseNTE_OPM extends BAResponseBaseNte {
    private String msgID;

    public BAResponseNTE_OPM(BAResponse response) {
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
