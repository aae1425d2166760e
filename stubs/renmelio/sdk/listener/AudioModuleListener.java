package renmelio.sdk.listener;

/** Stand-in for the conference SDK's audio listener. */
public interface AudioModuleListener {
	void ITBAudioModuleKitListener_onMyAudioEnabled(boolean isEnabled);

	void ITBAudioModuleKitListener_ShowTip(int msgType);
}
