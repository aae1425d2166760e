package com.bellelin.basdk.cmd.response;

/**
 * Reply or push CDC: its values in param order.
 */
public class BAResponseCDC extends ABSResponse {

    public BAResponseCDC(BAResponse response) {
        super(response);
    }

    private int errCodeValue;

    @Override
    protected void transResponse(BAResponse response) {
        errCodeValue = response.getHead().getResultCode();
    }

    public int getErrCode() {
        return errCodeValue;
    }
}
