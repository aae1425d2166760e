package com.bellelin.basdk.data;

import java.util.List;

/**
 * The call server's reply to getRoomOnlineUserList (Gson): the users online in a room.
 */
public class RoomOnlineUsers {
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public static class User {
        private long userId;

        public long getUserId() {
            return userId;
        }
    }
}
