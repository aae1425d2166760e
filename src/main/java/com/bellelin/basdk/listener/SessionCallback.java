package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.response.BAResponsePWD;
import java.util.Map;

/**
 * The user handler's steps for user info and password replies.
 */
public interface SessionCallback {
    void saveUserInfo(String userId, Map<String, String> infos);
    void onNote(String note);
    void onPasswordResponse(BAResponsePWD rsp);
}
