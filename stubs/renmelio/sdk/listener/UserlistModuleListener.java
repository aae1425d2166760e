package renmelio.sdk.listener;

/** Stand-in for the conference SDK's user list listener. */
public interface UserlistModuleListener {
	void ITBUIConfUserlistKitListener_showLocalVideo(boolean showOrHide);
}
