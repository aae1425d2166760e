package tb.mtguiengine.mtgui.view.chat.okhttp;

import org.json.JSONObject;

/**
 * The site's IM token reply: the chat user and token and the chat server ("tcp://host:port").
 */
public class IMTokenResponse {
    public long imUserId;
    public String imToken;
    public String imMobileServer;
    public String imMonitorServer;

    public IMTokenResponse parseFromJSON(JSONObject data) {
        imUserId = data.optLong("imUserId");
        imToken = data.optString("imToken");
        imMobileServer = data.optString("imMobileServer");
        imMonitorServer = data.optString("imMonitorServer");
        return this;
    }
}
