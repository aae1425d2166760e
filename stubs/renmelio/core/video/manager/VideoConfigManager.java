package renmelio.core.video.manager;

/** Stand-in for the conference SDK's video settings holder: one video session per process. */
public class VideoConfigManager {
	private static final VideoConfigManager instance = new VideoConfigManager();
	private final VideoSession session = new VideoSession();

	public static VideoConfigManager getInstance() {
		return instance;
	}

	public VideoSession getVideoSession() {
		return session;
	}
}
