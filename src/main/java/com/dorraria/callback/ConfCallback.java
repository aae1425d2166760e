package com.dorraria.callback;

import android.content.Context;

import com.tb.conf.api.struct.CTBUserEx;

/**
 * What the program that embeds the conference screens hears of the conference; it hands an
 * implementation to ConfCallbackManager.
 */
public interface ConfCallback {
    void onMeetingCreated(Context context, long errcode, String meetingId, String confData);

    void onMeetingJoined(Context context, long errcode, String meetingId, boolean rejoin);

    void onMeetingLeft(Context context, long errcode, String meetingId, boolean rejoin);

    void onUserJoin(Context context, CTBUserEx user);

    void onUserUpdate(Context context, CTBUserEx user);

    void onUserLeft(Context context, CTBUserEx user);
}
