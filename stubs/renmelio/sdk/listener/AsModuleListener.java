package renmelio.sdk.listener;

/** Stand-in for the conference SDK's screen-sharing listener. */
public interface AsModuleListener {
	boolean ITBUIASModuleKitListener_OnAsAntASContentPartialHiding();
}
