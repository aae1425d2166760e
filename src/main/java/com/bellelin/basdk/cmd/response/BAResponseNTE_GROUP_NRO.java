/*
 * Parses the group notice once the base class has done its own parsing. Param 1 is the group,
 * param 2 is a comma-separated list of user IDs, and param 3 is a flag.
 */
package com.bellelin.basdk.cmd.response;

import java.util.Arrays;
import java.util.List;

/**
 * Reply or push NTE_GROUP_NRO: its values in param order, after the notice type in param 0.
 */
public class BAResponseNTE_GROUP_NRO extends BAResponseBaseNte {
    private String groupID;
    private List<String> userIDs;
    private boolean setMgr;

    public BAResponseNTE_GROUP_NRO(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(1);
        userIDs = Arrays.asList(response.getParam(2).split(","));
        // Only the exact string "1" sets the flag; "0", any other text or a null param gives
        // false.
        setMgr = "1".equals(response.getParam(3));
    }

    public String getGroupID() {
        return groupID;
    }

    public List<String> getUserIDs() {
        return userIDs;
    }

    public boolean isSetMgr() {
        return setMgr;
    }
}
