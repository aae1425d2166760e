/*
 * Parses the group notice once the base class has done its own parsing. Param 1 is the group, and
 * params 2 and 3 are comma-separated lists that become fixed-size lists of user IDs and user
 * names.
 */
package com.bellelin.basdk.cmd.response;

import java.util.Arrays;
import java.util.List;

/**
 * Reply or push NTE_GROUP_EUA: its values in param order, after the notice type in param 0.
 */
public class BAResponseNTE_GROUP_EUA extends BAResponseBaseNte {
    private String groupID;
    private List<String> userIDs;
    private List<String> userNames;

    public BAResponseNTE_GROUP_EUA(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(1);
        userIDs = Arrays.asList(response.getParam(2).split(","));
        // The names are split apart from the IDs, so a name pairs with an ID by index only when
        // both params list the same users in the same order.
        userNames = Arrays.asList(response.getParam(3).split(","));
    }

    public String getGroupID() {
        return groupID;
    }

    public List<String> getUserIDs() {
        return userIDs;
    }

    public List<String> getUserNames() {
        return userNames;
    }
}
