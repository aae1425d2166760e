/*
 * Reads a friend grouping from the response's first three parameters as name, ID and group title;
 * on an error result no grouping is built and getGrouping returns null.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAFriendGrouping;

/**
 * Response carrying a friend grouping
 */
public class BAResponseCGR extends ABSResponse {
    private BAFriendGrouping grouping;

    public BAResponseCGR(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
        grouping = new BAFriendGrouping();
        grouping.setName(response.getParam(0));
        grouping.setID(response.getParam(1));
        grouping.setGroupTitle(response.getParam(2));
    }

    /**
     * Get grouping information returned
     */
    public BAFriendGrouping getGrouping() {
        return grouping;
    }
}
