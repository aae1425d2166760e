package com.bellelin.basdk.cmd.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Push of a user's changed info (807): the user in param 0, each changed field (as the users
 * table names it) a prop.
 */
public class BAResponseNTE_PLATFORM_USERINFO extends BAResponseBaseNte {
    private String userID;
    private Map<String, String> infosMap;

    public BAResponseNTE_PLATFORM_USERINFO(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        userID = response.getParam(0);
        infosMap = new HashMap<String, String>();
        for (Map.Entry<String, String> prop : response.getAllProps().entrySet()) {
            if (!prop.getKey().equals("ack")) {
                infosMap.put(prop.getKey().toUpperCase(), prop.getValue());
            }
        }
    }

    public String getUserID() {
        return userID;
    }

    public Map<String, String> getInfosMap() {
        return infosMap;
    }
}
