package renmelio.sdk;

import android.content.Context;

import renmelio.conf.module.annotate.AnnotateController;
import renmelio.core.confcontrol.ConfControl;
import renmelio.core.session.SdkConfSession;
import renmelio.core.view.confset.ConfSetViewProvider;
import renmelio.sdk.module.ConfMeetingApi;
import renmelio.sdk.module.ConfToolbarApi;
import renmelio.sdk.module.DocModule;
import renmelio.sdk.module.UserModule;

/**
 * Stand-in for the conference SDK's entry (the SDK and its servers cannot be had): one per
 * process, it owns the conference control with its native manager, the session and the modules.
 */
public class ConfSdk {
	private static ConfSdk instance;

	private final AnnotateController annotateController = new AnnotateController();
	private final ConfControl confControl = new ConfControl(annotateController);
	private final SdkConfSession session = new SdkConfSession();
	private final UserModule userModule = new UserModule(confControl.h());
	private final ConfMeetingApi meetingApi = new ConfMeetingApi(confControl.h());
	private final DocModule docModule = new DocModule(confControl.h());
	private final ConfSetViewProvider confSetViewProvider = new ConfSetViewProvider();
	private ConfToolbarApi toolbarApi;

	private ConfSdk() {
		confControl.getSink().setUserEventSink(userModule);
		annotateController.setBrowser(session);
	}

	public static synchronized ConfSdk getInstance() {
		if (null == instance) {
			instance = new ConfSdk();
		}
		return instance;
	}

	public ConfControl getConfControl() {
		return confControl;
	}

	public ConfControl getConfModule() {
		return confControl;
	}

	public SdkConfSession getSession() {
		return session;
	}

	public SdkConfSession getDocBrowserController() {
		return session;
	}

	public AnnotateController getAnnotateController() {
		return annotateController;
	}

	public UserModule getUserModule() {
		return userModule;
	}

	public ConfMeetingApi getMeetingApi() {
		return meetingApi;
	}

	public ConfMeetingApi getAsModule() {
		return meetingApi;
	}

	public ConfMeetingApi getAudioModule() {
		return meetingApi;
	}

	public DocModule getDocModule() {
		return docModule;
	}

	public DocModule getWhiteboardModule() {
		return docModule;
	}

	public ConfSetViewProvider getConfSetViewProvider() {
		return confSetViewProvider;
	}

	/** The toolbar makes its items in the application's context, which the native layer holds. */
	public synchronized ConfToolbarApi getToolbarApi() {
		if (null == toolbarApi) {
			try {
				Context application = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				toolbarApi = new ConfToolbarApi(application);
			} catch (ReflectiveOperationException e) {
				return null;
			}
		}
		return toolbarApi;
	}
}
