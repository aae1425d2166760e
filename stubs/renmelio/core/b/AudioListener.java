package renmelio.core.b;

/** Stand-in for the conference SDK's audio listener; TBConfModuleSink calls it by these short names. */
public interface AudioListener {
	boolean a(int recordPort);

	boolean b(int rejectReason);

	boolean a(short userId, boolean open);
}
