package com.bellelin.basdk.data;

import java.util.List;

/**
 * The call server's list of the users in a room (Gson).
 */
public class RoomUserList {
    private List<RoomOnlineUsers.User> userList;

    public List<RoomOnlineUsers.User> getUserList() {
        return userList;
    }
}
