package renmelio.core.video.manager;

/** Stand-in for the conference SDK's video session (the media engine, a device, cannot be had). */
public class VideoSession {
}
