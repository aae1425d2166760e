package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_PLATFORM_USERINFO: its values in param order.
 */
public class BAResponseNTE_PLATFORM_USERINFO extends BAResponseBaseNte {
    private String infosMap;
    private String userID;

    public BAResponseNTE_PLATFORM_USERINFO(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        infosMap = response.getParam(0);
        userID = response.getParam(1);
    }

    public String getInfosMap() {
        return infosMap;
    }

    public String getUserID() {
        return userID;
    }
}
