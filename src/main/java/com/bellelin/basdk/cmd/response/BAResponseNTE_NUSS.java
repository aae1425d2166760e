/*
 * Once the base class has parsed, reads three values starting at param 0: platform and status as
 * ints, then the user ID as text.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_NUSS: its values in param order.
 */
public class BAResponseNTE_NUSS extends BAResponseBaseNte {
    private int platform;
    private int status;
    private String userID;

    public BAResponseNTE_NUSS(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        // Unlike the group notices, the values here start at param 0, not 1.
        platform = response.getParamToInt(0);
        status = response.getParamToInt(1);
        userID = response.getParam(2);
    }

    public int getPlatform() {
        return platform;
    }

    public int getStatus() {
        return status;
    }

    public String getUserID() {
        return userID;
    }
}
