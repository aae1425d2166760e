package com.dorraria.model;

/** The joined conference as the meeting-info notification tells it, and this client's id in it. */
public class ConfInfo {
    public String meetingId;
    public String meetingTopic;
    public String meetingStartTime;
    public String meetingPassword;
    public short selfUserId;
}
