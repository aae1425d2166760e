package renmelio.sdk.module;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.CTBUserEx;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import renmelio.core.b.UserListener;
import renmelio.sdk.listener.UserlistModuleListener;

/**
 * Stand-in for the conference SDK's user module: the roster, kept from the sink's user events.
 */
public class UserModule implements UserListener {
	private final TBConfMgr confMgr;
	private final Map<Short, CTBUserEx> users = new LinkedHashMap<Short, CTBUserEx>();
	private UserlistModuleListener userlistListener;

	public UserModule(TBConfMgr confMgr) {
		this.confMgr = confMgr;
	}

	public void setUserlistListener(UserlistModuleListener listener) {
		this.userlistListener = listener;
	}

	public boolean isSelfHost() {
		return confMgr.ConfIsSelfHost();
	}

	public Collection<CTBUserEx> getUsers() {
		return users.values();
	}

	public CTBUserEx getUserById(short uid) {
		return users.get(uid);
	}

	@Override
	public CTBUserEx a() {
		return confMgr.ConfGetSelf();
	}

	@Override
	public void d(CTBUserEx user) {
		users.put(user.uid, user);
	}

	@Override
	public void e(CTBUserEx user) {
		users.remove(user.uid);
	}

	@Override
	public void a(int oldStatus, int newStatus, int reason) {
		if (null != a()) {
			a().status = newStatus;
		}
	}

	@Override
	public void b(int permission) {
		if (null != a()) {
			a().permission = permission;
		}
	}

	@Override
	public void a(byte videoType, int videoId) {
		if (null != a()) {
			// A channel already there (the camera opened at join) is left as it is.
			if (null == a().GetVideoInfoByChannelId(videoId)) {
				a().AddVideo(videoType, videoId, 0, null);
			}
			if (null != userlistListener) {
				userlistListener.ITBUIConfUserlistKitListener_showLocalVideo(true);
			}
		}
	}

	@Override
	public void b(byte videoType, int videoId) {
		if (null != a()) {
			a().RemoveVideo(videoId);
			if (null != userlistListener) {
				userlistListener.ITBUIConfUserlistKitListener_showLocalVideo(false);
			}
		}
	}

	@Override
	public void a(CTBUserEx user, byte videoType, int videoId) {
		user.AddVideo(videoType, videoId, 0, null);
	}

	@Override
	public void b(CTBUserEx user, byte videoType, int videoId) {
		user.RemoveVideo(videoId);
	}

	@Override
	public boolean a(CTBUserEx callee, CTBUserEx caller, boolean invited) {
		callee.objBindPstn = invited ? caller : null;
		return true;
	}

	// The events below change nothing this roster keeps: the records arrive already updated.

	@Override
	public void b() {
	}

	@Override
	public void c() {
	}

	@Override
	public void d() {
	}

	@Override
	public void e() {
	}

	@Override
	public void f() {
	}

	@Override
	public void g() {
	}

	@Override
	public void a(int weight) {
	}

	@Override
	public void a(byte videoType, int videoIndex, int oldStatus, int newStatus) {
	}

	@Override
	public void a(String oldName) {
	}

	@Override
	public void f(CTBUserEx user) {
	}

	@Override
	public void a(CTBUserEx user, int oldStatus) {
	}

	@Override
	public void g(CTBUserEx user) {
	}

	@Override
	public void h(CTBUserEx user) {
	}

	@Override
	public void a(CTBUserEx user, byte videoType, int videoIndex, int oldStatus, int newStatus) {
	}

	@Override
	public void i(CTBUserEx user) {
	}

	@Override
	public void j(CTBUserEx user) {
	}
}
