/*
 * Reads a created group from the response's first four parameters as online count, name, ID and
 * create date; the group stays null when the result code signals an error.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAGroup;

public class BAResponseGCT extends ABSResponse {

    private BAGroup group;

    /** Log message flag */
    public static final String TAG = "BAResponseGCT";

    public BAResponseGCT(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
        /* Parse and save the information in the response packet */
        group = new BAGroup();
        // Parameter 0 must be decimal integer text; anything else, including null, makes
        // Integer.valueOf throw NumberFormatException out of the constructor.
        group.setOnlineCount(Integer.valueOf(response.getParam(0)));
        group.setName(response.getParam(1));
        group.setID(response.getParam(2));
        group.setCreateDate(response.getParam(3));
    }

    /** Get group information */
    public BAGroup getGroup() {
        return group;
    }
}
