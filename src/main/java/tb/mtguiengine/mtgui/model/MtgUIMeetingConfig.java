package tb.mtguiengine.mtgui.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meeting config the site's join reply carries (JSON): meetingToken, meetingId,
 * groupMeetingId, userName, displayName, audioNumber, industryVersion, mcChatId, groupChatId,
 * chatAskId, meetingKey, clarity
 * ("width*height" for server recording), virtualBackground, chat, ask, meetingShare.
 */
public class MtgUIMeetingConfig {
    private String mMeetingConfig;
    private JSONObject mJson = new JSONObject();

    /** 0 when the string is a JSON object, else 1 (and the config is left empty). */
    public int decodeMeetingConfig(Context context, String meetingConfig) {
        clear();
        if (meetingConfig == null) {
            return 1;
        }
        try {
            mJson = new JSONObject(meetingConfig);
        } catch (JSONException e) {
            return 1;
        }
        mMeetingConfig = meetingConfig;
        return 0;
    }

    public void clear() {
        mMeetingConfig = null;
        mJson = new JSONObject();
    }

    public boolean containsKey(String key) {
        return mJson.has(key);
    }

    public String getMeetingConfig() {
        return mMeetingConfig;
    }

    public String getMeetingToken() {
        return mJson.optString("meetingToken");
    }

    public long getMeetingId() {
        return mJson.optLong("meetingId");
    }

    public long getGroupMeetingId() {
        return mJson.optLong("groupMeetingId");
    }

    public String getUserName() {
        return mJson.optString("userName");
    }

    public String getDisplayName() {
        return mJson.optString("displayName");
    }

    public int getAudioNumber() {
        return mJson.optInt("audioNumber");
    }

    public int getIndustryVersion() {
        return mJson.optInt("industryVersion");
    }

    public String getMcChatId() {
        return mJson.optString("mcChatId");
    }

    /** The main meeting's chat group id (breakout-room messages). */
    public String getGroupChatId() {
        return mJson.optString("groupChatId");
    }

    public String getChatAskId() {
        return mJson.optString("chatAskId");
    }

    /** Base64 of the meeting key JSON, which names the meeting's user ("userId"). */
    public String getMeetingKey() {
        return mJson.optString("meetingKey");
    }

    /** Server-recording size, from "clarity" such as "1280*720" (default 1920*1080). */
    public Size getServerRecordClarity() {
        String[] wh = mJson.optString("clarity", "1920*1080").split("\\*");
        try {
            return new Size(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
        } catch (RuntimeException e) {
            return new Size(1920, 1080);
        }
    }

    public boolean isOpenVirtualBackground() {
        return mJson.optInt("virtualBackground") == 1;
    }

    public boolean isShowChatView() {
        return mJson.optInt("chat", 1) == 1;
    }

    public boolean isShowAskView() {
        return mJson.optInt("ask") == 1;
    }

    public boolean isShowMeetingShare() {
        return mJson.optInt("meetingShare", 1) == 1;
    }
}
