/*
 * Once the base class has parsed, param 0 gives the platform as an int and param 1 gives the force
 * flag.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_OUT: its values in param order.
 */
public class BAResponseNTE_OUT extends BAResponseBaseNte {
    private int platForm;
    private boolean forceOut;

    public BAResponseNTE_OUT(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        platForm = response.getParamToInt(0);
        // True only for the exact string "1"; anything else, null included, reads as false.
        forceOut = "1".equals(response.getParam(1));
    }

    public int getPlatForm() {
        return platForm;
    }

    public boolean isForceOut() {
        return forceOut;
    }
}
