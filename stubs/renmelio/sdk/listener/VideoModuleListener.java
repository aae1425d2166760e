package renmelio.sdk.listener;

/** Stand-in for the conference SDK's video listener: the local camera's state. */
public interface VideoModuleListener {
	void onLocalVideoStateChanged(short userId, boolean opened);
}
