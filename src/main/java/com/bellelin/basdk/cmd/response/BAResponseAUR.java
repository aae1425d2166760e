/*
 * Parses a reply into a group id from param 0 and a list of user ids split from param 1 on commas.
 */
package com.bellelin.basdk.cmd.response;

import java.util.Arrays;
import java.util.List;

/**
 * Reply or push AUR: its values in param order.
 */
public class BAResponseAUR extends ABSResponse {
    private String groupID;
    private List<String> userIDs;

    public BAResponseAUR(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
        // For "u1,u2" this gives [u1, u2], and an empty param gives one empty entry. The list is
        // fixed-size, so add or remove on it throws.
        userIDs = Arrays.asList(response.getParam(1).split(","));
    }

    public String getGroupID() {
        return groupID;
    }

    public List<String> getUserIDs() {
        return userIDs;
    }
}
