package com.bellelin.basdk;

import com.bellelin.basdk.cmd.model.UserInfo;
import com.bellelin.basdk.data.BALoginInfo;

/**
 * The SDK's view of the logged-in user for the meeting module. Meeting commands carry their
 * creator's user id in the avatar field, so the current user's avatar here is the login user id.
 */
public class BASdkHelper {
    private static final BASdkHelper instance = new BASdkHelper();

    public static BASdkHelper getInstance() {
        return instance;
    }

    public UserInfo getCurrentUser() {
        BALoginInfo info = BAIMManager.getInstance().getLoginInfo();
        UserInfo user = new UserInfo();
        user.setNickname(info.getUserName());
        user.setAvatar(info.getUserID());
        return user;
    }
}
