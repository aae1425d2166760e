package renmelio.core.video.config;

/**
 * Stand-in for the conference SDK's camera settings. facing: 0 back, 1 front; updateType: the
 * CameraUpdateType bits of what updateCamera should apply.
 */
public class CameraConfig {
	public int facing = 1;
	public int width = 640;
	public int height = 480;
	public int updateType;
	public int displayOrientation;
	public boolean autoRotate;
	public boolean mirror;

	public void copyFrom(CameraConfig other) {
		facing = other.facing;
		width = other.width;
		height = other.height;
		updateType = other.updateType;
		displayOrientation = other.displayOrientation;
		autoRotate = other.autoRotate;
		mirror = other.mirror;
	}
}
