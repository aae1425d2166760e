package com.dorraria.helper;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON the conference SDK takes for media settings and for joining. */
public class ConfSessionHelper {

    /** Media settings: hardware video coding on or off. */
    public static String buildMediaConfig(boolean hardwareCodec) {
        try {
            return new JSONObject().put("hardwareCodec", hardwareCodec).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Join data, under the field names of renmelio.struct.confcontrl.TbJoinConfInfo. */
    public static String buildJoinData(String meetingId, String meetingPassword, String displayName, String userName,
            int userType, String userPassword) {
        try {
            return new JSONObject().put("meetingId", meetingId).put("meetingPassword", meetingPassword)
                    .put("userDisplayName", displayName).put("userName", userName).put("userType", userType)
                    .put("userPwd", userPassword).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
