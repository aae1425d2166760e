package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GNC: its values in param order.
 */
public class BAResponseGNC extends ABSResponse {
    private String isFirst;

    public BAResponseGNC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        isFirst = response.getParam(0);
    }

    public String getIsFirst() {
        return isFirst;
    }
}
