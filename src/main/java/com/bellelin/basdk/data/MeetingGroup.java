package com.bellelin.basdk.data;

import java.util.List;

/**
 * A call room with the users in it.
 */
public class MeetingGroup extends BACallMember {
    private List<BAUser> members;

    public List<BAUser> getMembers() {
        return members;
    }

    public void setMembers(List<BAUser> members) {
        this.members = members;
    }
}
