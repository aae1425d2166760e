package renmelio.core.confcontrol;

import android.os.Handler;
import android.os.Looper;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.TBConfModuleSink;
import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.TBSyncInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import renmelio.conf.module.annotate.AnnotateController;
import renmelio.core.b.ConfListener;
import renmelio.sdk.listener.ConfNotificationListener;
import renmelio.sdk.listener.ConfRoleListener;
import renmelio.sdk.listener.ConfStateListener;
import renmelio.struct.confcontrl.TbJoinConfInfo;

/**
 * Stand-in for the conference SDK's conference control and conference module: owns the native
 * manager (TBConfMgr) and the sink it reports through, creates, joins and leaves the local
 * conference as a server would (answering later, on the main thread), and passes the sink's
 * conference events on to the host's listeners; the shown page's sync info also goes to the
 * annotation controller. Leave reasons from the conference server are reported as 0x3_0000_0000
 * plus the server's code. Conferences created are kept by id with topic and password: a join
 * answers 0x3_0000_00D2 for an unknown id and 0x2_0000_C484 for a wrong password; ending the
 * conference for all reports 0x1_0000_0011.
 */
public class ConfControl implements ConfListener {
	private final TBConfModuleSink sink = new TBConfModuleSink();
	private final TBConfMgr confMgr = new TBConfMgr(sink);
	private final AnnotateController annotateController;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ConfNotificationListener> notificationListeners = new CopyOnWriteArrayList<ConfNotificationListener>();
	private final List<ConfRoleListener> roleListeners = new CopyOnWriteArrayList<ConfRoleListener>();
	private final List<ConfStateListener> stateListeners = new CopyOnWriteArrayList<ConfStateListener>();
	private final Map<String, String[]> conferences = new HashMap<String, String[]>();
	private TbJoinConfInfo joinInfo = null;
	private String meetingTopic = "";
	private String meetingPassword = "";
	private long meetingStartTime = 0;
	private int nextMeetingId = 100001;
	private boolean rejoining = false;
	private boolean endedForAll = false;

	public ConfControl(AnnotateController annotateController) {
		this.annotateController = annotateController;
		sink.setConfApi(this);
		sink.setConfSink(this);
		sink.setAntSink(annotateController);
	}

	/** The native manager. */
	public TBConfMgr h() {
		return confMgr;
	}

	public TBConfModuleSink getSink() {
		return sink;
	}

	public void addNotificationListener(ConfNotificationListener listener) {
		if (!notificationListeners.contains(listener)) {
			notificationListeners.add(listener);
		}
	}

	public void addRoleListener(ConfRoleListener listener) {
		if (!roleListeners.contains(listener)) {
			roleListeners.add(listener);
		}
	}

	public void addStateListener(ConfStateListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	/** Creates a conference from JSON (meetingTopic, meetingPassword, userName). */
	public void createConf(final String confData) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject in = parse(confData);
				JSONObject out = new JSONObject();
				String meetingId = String.valueOf(nextMeetingId++);
				String password = in.optString("meetingPassword");
				conferences.put(meetingId, new String[] { in.optString("meetingTopic", meetingId), password });
				try {
					out.put("meetingId", meetingId).put("meetingPassword", password).put("username", in.optString("userName"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				for (ConfNotificationListener l : notificationListeners) {
					l.TbConfNotification_OnMeetingCreated(0, meetingId, out.toString());
				}
			}
		});
	}

	/** Joins with the JSON of a TbJoinConfInfo (meetingId, userDisplayName, meetingPassword, ...). */
	public void joinConf(final String joinData) {
		JSONObject in = parse(joinData);
		final TbJoinConfInfo info = new TbJoinConfInfo();
		info.meetingId = in.optString("meetingId");
		info.userDisplayName = in.optString("userDisplayName");
		info.meetingPassword = in.optString("meetingPassword");
		info.userName = in.optString("userName");
		info.userType = in.optInt("userType");
		info.userPwd = in.optString("userPwd");
		joinInfo = info;
		handler.post(new Runnable() {
			@Override
			public void run() {
				String[] conf = conferences.get(info.meetingId);
				if (null == conf || !conf[1].equals(info.meetingPassword)) {
					for (ConfStateListener l : stateListeners) {
						l.TbConfNotification_OnMeetingJoined(null == conf ? 0x3000000D2L : 0x20000C484L, info.meetingId, false);
					}
					dropListeners();
					return;
				}
				meetingTopic = conf[0];
				meetingPassword = conf[1];
				confMgr.ConfJoin(info.userDisplayName);
			}
		});
	}

	/** Leaves the conference (isLeave) or, for the host, ends it for all; both leave this client. */
	public void leaveConf(final boolean isLeave) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				endedForAll = !isLeave;
				confMgr.ConfLeave(0);
			}
		});
	}

	/** Joins again with the last join data. */
	public void reJoinServer() {
		if (null == joinInfo) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				rejoining = true;
				confMgr.ConfJoin(joinInfo.userDisplayName);
			}
		});
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(null == json ? "{}" : json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private String meetingId() {
		return null == joinInfo ? "" : joinInfo.meetingId;
	}

	@Override
	public boolean a(int joinResult, boolean isAs, int confModulePermission) {
		boolean rejoin = rejoining;
		rejoining = false;
		if (0 == joinResult) {
			if (0 == meetingStartTime) {
				meetingStartTime = System.currentTimeMillis() / 1000;
			}
			JSONObject info = new JSONObject();
			try {
				info.put("meetingId", meetingId()).put("meetingTopic", meetingTopic.isEmpty() ? meetingId() : meetingTopic)
						.put("meetingStartTime", String.valueOf(meetingStartTime)).put("meetingPassword", meetingPassword);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			for (ConfNotificationListener l : notificationListeners) {
				l.TbConfNotification_OnMeetingInfo(info.toString());
			}
		}
		for (ConfStateListener l : stateListeners) {
			l.TbConfNotification_OnMeetingJoined(0 == joinResult ? 0 : 0x300000000L + joinResult, meetingId(), rejoin);
		}
		if (0 == joinResult && null != confMgr.ConfGetSelf()) {
			for (ConfRoleListener l : roleListeners) {
				l.TbConfRole_OnRecvSelf(confMgr.ConfGetSelf().uid);
			}
		}
		return true;
	}

	/** The screens of a conference that was left are done with it: their listeners are dropped. */
	@Override
	public boolean a(int leftReason, boolean netClosed) {
		long reason = 0 != leftReason ? 0x300000000L + leftReason : endedForAll ? 0x100000011L : 0;
		endedForAll = false;
		for (ConfStateListener l : stateListeners) {
			l.TbConfNotification_OnMeetingLeft(reason, meetingId(), false);
		}
		dropListeners();
		return true;
	}

	/** The screens of a conference left, or not joined, are done with it. */
	private void dropListeners() {
		notificationListeners.clear();
		roleListeners.clear();
		stateListeners.clear();
	}

	@Override
	public boolean a(CTBUserEx user) {
		for (ConfNotificationListener l : notificationListeners) {
			l.TbConfNotification_OnUserJoin(user);
		}
		return true;
	}

	@Override
	public boolean a(CTBUserEx user, boolean isSelf) {
		for (ConfNotificationListener l : notificationListeners) {
			l.TbConfNotification_OnUserLeft(user);
		}
		return true;
	}

	@Override
	public void b(CTBUserEx user) {
		if (null == user) {
			return;
		}
		for (ConfNotificationListener l : notificationListeners) {
			l.TbConfNotification_OnUserUpdate(user);
		}
	}

	@Override
	public boolean a(TBSyncInfo oldInfo, TBSyncInfo newInfo) {
		for (ConfNotificationListener l : notificationListeners) {
			l.TbConfNotification_showModule(newInfo.nModuleType, true, false);
		}
		return annotateController.onSyncInfoChanged(newInfo);
	}

	@Override
	public boolean a(short oldHost, short newHost) {
		for (ConfRoleListener l : roleListeners) {
			l.TbConfRole_OnRecvModifyHost(oldHost, newHost);
		}
		return true;
	}

	@Override
	public boolean b(short oldPresenter, short newPresenter) {
		for (ConfRoleListener l : roleListeners) {
			l.TbConfRole_OnRecvModifyPresenter(oldPresenter, newPresenter);
		}
		return true;
	}

	// Events the local conference never raises, or that no host listener takes.

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public boolean c() {
		return false;
	}

	@Override
	public boolean a(byte videoType, int videoIndex) {
		return false;
	}

	@Override
	public boolean b(byte videoType, int videoIndex) {
		return false;
	}

	@Override
	public void a(int oldStatus, int newStatus) {
	}

	@Override
	public void b(int oldPermission, int newPermission) {
	}

	@Override
	public boolean a(byte videoType, int videoIndex, int oldStatus, int newStatus) {
		return false;
	}

	@Override
	public boolean a(CTBUserEx user, byte videoType, int videoIndex) {
		return false;
	}

	@Override
	public boolean a(CTBUserEx user, byte videoType, int videoIndex, boolean serverForce) {
		return false;
	}

	@Override
	public boolean d() {
		return false;
	}

	@Override
	public boolean c(int globalControl, int oldControl) {
		return false;
	}
}
