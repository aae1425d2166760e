package renmelio.core.b;

/** Stand-in for the conference SDK's classroom listener; TBConfModuleSink calls it by these short names. */
public interface EduListener {
	boolean a(int mtgId, int mtgStatus, long rollStartTime);

	boolean a(short callerId, int roleType);

	boolean a(short callerId);
}
