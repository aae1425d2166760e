package com.bellelin.basdk.cmd.response;

import java.util.Arrays;
import java.util.List;

/**
 * Reply or push NTE_GROUP_ERA: its values in param order, after the notice type in param 0.
 */
public class BAResponseNTE_GROUP_ERA extends BAResponseBaseNte {
    private String groupID;
    private List<String> userIDs;

    public BAResponseNTE_GROUP_ERA(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(1);
        userIDs = Arrays.asList(response.getParam(2).split(","));
    }

    public String getGroupID() {
        return groupID;
    }

    public List<String> getUserIDs() {
        return userIDs;
    }
}
