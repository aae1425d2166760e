package com.talriro.jupiter.client;

import com.talriro.jupiter.callback.ModuleCallBack;
import com.talriro.jupiter.response.JServerGroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (chat service): groups as the chat server keeps them.
 */
public final class WDGroupManager {
    private static final WDGroupManager sInstance = new WDGroupManager();

    public static WDGroupManager getInstance() {
        return sInstance;
    }

    public void getGroupInfoFromServer(final long gid, final ModuleCallBack<JServerGroupInfo> cb) {
        JSONObject req = new JSONObject();
        try {
            req.put("cmd", "groupInfo");
            req.put("gid", gid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        WDChatChannel.getInstance().request(req, new ModuleCallBack<JSONObject>() {
            @Override
            public void onModuleCallBackSuccess(JSONObject response) {
                JServerGroupInfo info = new JServerGroupInfo();
                info.gid = gid;
                info.introduction = response.optString("introduction");
                cb.onModuleCallBackSuccess(info);
            }

            @Override
            public void onModuleCallBackFailed(int errorCode, String errorMsg) {
                cb.onModuleCallBackFailed(errorCode, errorMsg);
            }
        });
    }
}
