package renmelio.core.b;

import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.TBSyncInfo;

/**
 * Stand-in for the conference SDK's conference-event listener; TBConfModuleSink calls it by these
 * short names.
 */
public interface ConfListener {
	/** Joined with a result code (0 is success). */
	boolean a(int joinResult, boolean isAs, int confModulePermission);

	/** This client left the conference. */
	boolean a(int leftReason, boolean netClosed);

	/** A user joined. */
	boolean a(CTBUserEx user);

	/** A user left. */
	boolean a(CTBUserEx user, boolean isSelf);

	/** The host removed this client. */
	boolean a();

	boolean b();

	boolean c();

	boolean a(byte videoType, int videoIndex);

	boolean b(byte videoType, int videoIndex);

	/** A user's record changed. */
	void b(CTBUserEx user);

	void a(int oldStatus, int newStatus);

	void b(int oldPermission, int newPermission);

	boolean a(byte videoType, int videoIndex, int oldStatus, int newStatus);

	boolean a(CTBUserEx user, byte videoType, int videoIndex);

	boolean a(CTBUserEx user, byte videoType, int videoIndex, boolean serverForce);

	boolean d();

	/** The conference's sync info changed. */
	boolean a(TBSyncInfo oldInfo, TBSyncInfo newInfo);

	/** The host changed. */
	boolean a(short oldHost, short newHost);

	/** The presenter changed. */
	boolean b(short oldPresenter, short newPresenter);

	boolean c(int globalControl, int oldControl);
}
