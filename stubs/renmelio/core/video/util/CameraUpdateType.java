package renmelio.core.video.util;

/**
 * Stand-in for the conference SDK's camera update bits: 1 resolution, 2 reopen (switch camera),
 * 4 display orientation, 8 mirror, 16 auto-rotate.
 */
public class CameraUpdateType {
	public static boolean isUpdateResolution(int type) {
		return (type & 1) != 0;
	}

	public static boolean isReopen(int type) {
		return (type & 2) != 0;
	}

	public static boolean isUpdateOrientation(int type) {
		return (type & 4) != 0;
	}

	public static boolean isUpdateAutoRotate(int type) {
		return (type & 16) != 0;
	}
}
