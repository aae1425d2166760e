package renmelio.core.video.view;

/** Stand-in for the conference SDK's video view gesture listener. */
public interface VideoViewTouchListener {
	void onDoubleTap(short uid, int channelId, MultyVideoView view);
}
