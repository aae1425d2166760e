package renmelio.core.video.callback;

/** Stand-in for the conference SDK's camera listener: what CameraPreviewTextureView reports. */
public interface CameraStateListener {
	void onCameraStarted(boolean started);

	void onPreviewStarted(int width, int height, int rotation);

	void onPreviewStopped();

	void onDisplayOrientationChanged(int orientation);
}
