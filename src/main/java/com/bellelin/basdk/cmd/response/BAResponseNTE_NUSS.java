package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_NUSS: its values in param order.
 */
public class BAResponseNTE_NUSS extends BAResponseBaseNte {
    private String platform;
    private String status;
    private String userID;

    public BAResponseNTE_NUSS(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        platform = response.getParam(0);
        status = response.getParam(1);
        userID = response.getParam(2);
    }

    public String getPlatform() {
        return platform;
    }

    public String getStatus() {
        return status;
    }

    public String getUserID() {
        return userID;
    }
}
