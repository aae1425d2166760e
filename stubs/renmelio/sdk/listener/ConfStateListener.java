package renmelio.sdk.listener;

/** Stand-in for the conference SDK's join state listener: the result of a join and the leave. */
public interface ConfStateListener {
	boolean TbConfNotification_OnMeetingJoined(long errcode, String strMeetingId, boolean bReJoin);

	boolean TbConfNotification_OnMeetingLeft(long errcode, String strMeetingId, boolean bReJoin);
}
