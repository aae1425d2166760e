package renmelio.sdk.listener;

import com.tb.conf.api.struct.CTBUserEx;

/** Stand-in for the conference SDK's conference notifications. */
public interface ConfNotificationListener {
	boolean TbConfNotification_OnMeetingCreated(long errcode, String strMeetingId, String strConfData);

	boolean TbConfNotification_OnMeetingInfo(String strConfData);

	boolean TbConfNotification_OnUserJoin(CTBUserEx user);

	boolean TbConfNotification_OnUserUpdate(CTBUserEx user);

	boolean TbConfNotification_OnUserLeft(CTBUserEx user);

	void TbConfNotification_showModule(int moduleType, boolean bShow, boolean bTakeOver);
}
