package com.bellelin.basdk.cmd.model;

import com.bellelin.basdk.data.BAUser;

import java.util.List;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AddGroupUsersRequest {
    private String groupId;
    private String groupName;
    private List<BAUser> users;
    private String userIds;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUsers(List<BAUser> users) {
        this.users = users;
    }

    public String getUserIds() {
        return userIds;
    }

    public List<BAUser> getUserProps() {
        return users;
    }
}
