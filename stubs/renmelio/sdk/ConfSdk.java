package renmelio.sdk;

import renmelio.conf.module.annotate.AnnotateController;
import renmelio.core.confcontrol.ConfControl;
import renmelio.core.session.SdkConfSession;

/**
 * Stand-in for the conference SDK's entry (the SDK and its servers cannot be had): one per
 * process, it owns the conference control with its native manager, the session and the modules.
 */
public class ConfSdk {
	private static ConfSdk instance;

	private final AnnotateController annotateController = new AnnotateController();
	private final ConfControl confControl = new ConfControl(annotateController);
	private final SdkConfSession session = new SdkConfSession();

	public static synchronized ConfSdk getInstance() {
		if (null == instance) {
			instance = new ConfSdk();
		}
		return instance;
	}

	public ConfControl getConfControl() {
		return confControl;
	}

	public SdkConfSession getSession() {
		return session;
	}

	public AnnotateController getAnnotateController() {
		return annotateController;
	}
}
