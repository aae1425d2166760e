package com.bellelin.basdk.cmd.response;

/**
 * Push that the user was added to a group: the group as the group-created push (EGC) gives it.
 */
public class BAResponseNTE_GROUP_NUA extends BAResponseNTE_GROUP_EGC {

    public BAResponseNTE_GROUP_NUA(BAResponse response) {
        super(response);
    }
}
