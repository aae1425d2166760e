package renmelio.core.video.view;

import android.hardware.Camera;

import renmelio.core.video.callback.CameraStateListener;
import renmelio.core.video.config.CameraConfig;

/** Stand-in for the conference SDK's camera control interface that CameraPreviewTextureView implements. */
public interface CameraController {
	int openCamera(CameraConfig config);

	int closeCamera();

	int updateCamera(CameraConfig config);

	CameraConfig getCameraConfig();

	boolean getCameraStatus();

	int getPreviewOrientation();

	void setCallBack(CameraStateListener callback);

	int setPreviewCallbackWithBuffer(Camera.PreviewCallback cb, byte[] buf);
}
