/*
 * Runs an android.hardware.Camera preview on this TextureView and reports camera, preview and
 * orientation changes to a CameraStateListener. openCamera picks a camera id by facing, opens it
 * and runs startCameraSession, which chooses a preview size, sets orientation and starts the
 * preview once the SurfaceTexture is available. The surface callbacks tie the camera's life to the
 * texture: destroying the texture closes an open camera and sets resumePending, and the next
 * onSurfaceTextureAvailable reopens the same id. With autoRotate on, an orientation listener snaps
 * device angles to 0/90/180/270 and pushes recalculated display orientations to the listener.
 * cameraOpened, previewing and the rotation fields are shared state read by most methods.
 */
package renmelio.core.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renmelio.core.video.callback.CameraStateListener;
import renmelio.core.video.config.CameraConfig;
import renmelio.core.video.util.CameraUpdateType;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraPreviewTextureView extends TextureView implements
		TextureView.SurfaceTextureListener, CameraController {
	private Camera camera;

	private CameraStateListener callback;

	private OrientationEventListener orientationListener = null;

	private boolean previewing = false;
	/**
	 * Id of the last camera opened, reused when the camera is reopened after the surface comes
	 * back.
	 */
	private int cameraId = 1;
	/**
	 * -1 until setPreviewOrientation runs, and reset to -1 whenever the preview stops or the
	 * camera is released.
	 */
	private int previewOrientation = -1;
	/**
	 * Last snapped sensor rotation in degrees, or -1 while the detector has not reported one.
	 */
	private int deviceRotation = -1;
	private int displayRotation = -1;
	private boolean cameraOpened = false;
	private boolean surfaceAvailable = false;
	/**
	 * Set when the surface is destroyed while the camera is open, so that the next available
	 * surface reopens it.
	 */
	private boolean resumePending = false;
	private CameraConfig cameraConfig = new CameraConfig();
	/**
	 * Reused object handed out by getCameraConfig, so each call overwrites what an earlier caller
	 * received.
	 */
	private CameraConfig cameraConfigCopy = new CameraConfig();

	private SurfaceTexture surfaceTexture = null;

	private Logger logger = LoggerFactory
			.getLogger(CameraPreviewTextureView.class);

	public CameraPreviewTextureView(Context context) {
		this(context, null);
	}

	public CameraPreviewTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraPreviewTextureView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// This value is replaced by the texture passed to onSurfaceTextureAvailable.
		surfaceTexture = this.getSurfaceTexture();
		setSurfaceTextureListener(this);

		orientationListener = new OrientationDetector(context,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/***************************************************/
	@Override
	public int openCamera(CameraConfig config) {
		// Return codes: 1 for a null config, 2 if a camera is already open, and 0 otherwise, even
		// when opening fails; failures are reported through onCameraStarted(false).
		if (null == config) {
			return 1;
		}

		if (cameraOpened) {
			return 2;
		}

		cameraConfig.copyFrom(config);

		// Facing 1 tries the front camera and falls back to the back one, and facing 0 does the
		// reverse. Any other value gives -1, which openCameraById ignores.
		int cameraId = config.facing;
		if (1 == cameraId) {
			cameraId = findFrontCameraId();
			if (-1 == cameraId) {
				logger.error("openCamera( CameraConfig config ): no CAMERA_FACING_FRONT, change to open back  ");
				cameraId = findBackCameraId();
			}
		} else if (0 == config.facing) {
			cameraId = findBackCameraId();
			if (-1 == cameraId) {
				logger.error("openCamera( CameraConfig config ): no CAMERA_FACING_BACK, change to open front  ");
				cameraId = findFrontCameraId();
			}
		} else {
			cameraId = -1;
		}

		openCameraById(cameraId);
		return 0;
	}

	@Override
	public int closeCamera() {
		// Cleared so that a later onSurfaceTextureAvailable does not reopen a camera that was
		// closed on purpose.
		resumePending = false;
		doCloseCamera();

		return 0;
	}

	@Override
	public int updateCamera(CameraConfig config) {
		if (null == config) {
			return 1;
		}

		// The old size is captured before copyFrom overwrites it, so a resolution update can tell
		// whether anything changed.
		int oldWidth = cameraConfig.width;
		int oldHeight = cameraConfig.height;

		cameraConfig.copyFrom(config);

		if (CameraUpdateType.isReopen(config.updateType)) {
			doCloseCamera();
			// openCamera copies cameraConfig onto itself here, which leaves the new settings in
			// place.
			return openCamera(cameraConfig);
		} else if (false == cameraOpened) {
			// Return codes: 5 when a non-reopen update arrives with no open camera, and 3 when the
			// requested resolution equals the current one.
			return 5;
		} else if (CameraUpdateType.isUpdateResolution(config.updateType)) {

			if (oldWidth == config.width && oldHeight == config.height) {
				return 3;
			}

			// The preview must be stopped first, because startCameraSession refuses to run while
			// previewing.
			stopCameraPreview();
			logger.debug("updateCamera ,UpdateResolution, _startCamera()");
			startCameraSession();
			return 0;

		} else if (CameraUpdateType.isUpdateOrientation(config.updateType)) {
			notifyDisplayOrientation(config.displayOrientation);
			return 0;
		} else if (CameraUpdateType.isUpdateAutoRotate(config.updateType)) {
			cameraConfig.autoRotate = config.autoRotate;

			if (cameraConfig.autoRotate) {
				applyCameraRotation(deviceRotation);
			} else {
				// With auto-rotate off, the orientation follows the window's display rotation
				// instead of the sensor.
				applyDisplayRotation(getDisplayRotation(this.getContext()));
			}
			if (surfaceAvailable == true) {
				updateOrientationDetection();
			}
			return 0;
		}

		return 0;
	}

	@Override
	public CameraConfig getCameraConfig() {
		cameraConfigCopy.copyFrom(cameraConfig);
		return cameraConfigCopy;
	}

	@Override
	public boolean getCameraStatus() {
		return cameraOpened;
	}

	@Override
	public int getPreviewOrientation() {
		return previewOrientation;
	}

	@Override
	public void setCallBack(CameraStateListener callback) {
		this.callback = callback;
	}

	@Override
	public int setPreviewCallbackWithBuffer(Camera.PreviewCallback cb, byte[] buf) {

		// Returns 4 with no camera. Exceptions from the camera are logged and 0 is still returned.
		if (null == camera) {
			return 4;
		}

		try {
			camera.addCallbackBuffer(buf);
			camera.setPreviewCallbackWithBuffer(cb);
		} catch (Exception e) {
			logger.error("Error setPreviewCallbackWithBuffer: "
					+ e.getMessage());
		}
		return 0;
	}

	/***************************************************/

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {

		logger.debug(
				"onSurfaceTextureAvailable, int width, int height: " + width
						+ ", " + height);
		updateOrientationDetection();

		this.surfaceAvailable = true;
		this.surfaceTexture = surface;

		// An open camera only needs its preview attached to the new texture. A camera closed by
		// pauseCamera is reopened with the stored cameraId.
		if (cameraOpened) {
			setPreviewOrientation();
			updateDisplayRotation();
			startPreview();
		} else if (resumePending) {
			openCameraById(cameraId);
		}
		resumePending = false;

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		logger.debug("onSurfaceTextureSizeChanged, int width, int height: "
				+ width + ", " + height);

		this.surfaceTexture = surface;
		surfaceAvailable = true;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		logger.debug("onSurfaceTextureDestroyed");
		disableOrientationDetector();
		this.surfaceTexture = null;
		pauseCamera();
		surfaceAvailable = false;

		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	/***************************************************/

	private void doCloseCamera() {
		logger.debug("close camera");
		releaseCamera();
		cameraOpened = false;
		logger.debug("close camera,leave");
	}

	private void openCameraById(int iCameraId) {

		if (cameraOpened) {
			return;
		}

		if (-1 == iCameraId) {
			return;
		}

		cameraId = iCameraId;

		try {
			// Camera.open throws a RuntimeException if the camera is in use or unavailable. That
			// case is reported as a failed start.
			camera = Camera.open(iCameraId);
			logger.debug("_openCamera," + camera + ",cameraId," + iCameraId);
		} catch (RuntimeException e) {
			if (null != callback) {
				callback.onCameraStarted(false);
			}

			camera = null;
			logger.error("_openCamera,mCamera = null;");
			return;
		}

		logger.debug("_openCamera,_startCamera()");
		startCameraSession();

		// startCameraSession releases the camera and nulls it when getParameters fails, so
		// cameraOpened stays false in that case.
		if (null == camera) {
			return;
		}

		cameraOpened = true;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int findFrontCameraId() {

		// Returns the first camera index facing front, or -1 if there is none; findBackCameraId
		// works the same way for back-facing cameras.
		int cameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}

		return cameraId;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int findBackCameraId() {

		int cameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}

		return cameraId;
	}

	private void pauseCamera() {

		if (cameraOpened) {
			// cameraOpened is always true at this point, so this marks the camera for reopening.
			resumePending = cameraOpened;
			doCloseCamera();
		}
	}

	private void releaseCamera() {
		logger.debug("_releaseCamera");
		if (null == camera) {
			return;
		}

		// The preview is stopped before release so that listeners still get onPreviewStopped.
		if (previewing) {
			stopCameraPreview();
		}
		previewOrientation = -1;

		try {
			camera.release();
		} catch (Exception e) {
			logger.error("Error setPreviewCallbackWithBuffer: "
					+ e.getMessage());
		}

		camera = null;
		logger.debug("_releaseCamera,leave");
	}

	private boolean stopCameraPreview() {
		if (!previewing) {
			logger.error("_stopCameraPreview, not preview camera");
			return false;
		}

		if (null == camera) {
			logger.error("_stopCameraPreview, null==camera");
			return false;
		}

		try {
			camera.stopPreview();
		} catch (Exception e) {
			logger.error("Error stopPreview: " + e.getMessage());
		}

		if (null != callback) {
			callback.onPreviewStopped();
		}

		previewing = false;
		previewOrientation = -1;
		logger.debug("_stopCameraPreview,sucess");

		return true;
	}

	private void startCameraSession() {

		if (previewing) {
			logger.error("_startCamera, has preview camera, please stop camera preview");
			return;
		}

		logger.debug("_startCamera");

		if (null == camera) {
			logger.error("_startCamera null == mCamera");
			return;
		}

		Camera.Parameters p;
		try {
			p = camera.getParameters();
		} catch (RuntimeException e) {
			camera.release();
			camera = null;
			if (null != callback) {
				callback.onCameraStarted(false);
			}

			logger.error("Camera.Parameters RuntimeException"
					+ e.getLocalizedMessage());
			return;
		}

		if (null == p) {
			logger.error("_startCamera null == p");
			return;
		}

		List<Camera.Size> sizes = p.getSupportedPreviewSizes();
		boolean bSizeFound = false;

		// Starts at 1920x1080, and the pick is replaced by any listed size that is narrower or
		// shorter than it. For example, with 1280x720, 640x480 and 800x600 and a request for
		// 1024x768, the pick becomes 1280x720, then 640x480, and stays there because 800x600 is
		// neither narrower nor shorter. An exact match ends the loop and is used instead.
		int tmpWidth = 1920;
		int tmpHeight = 1080;
		for (Camera.Size size : sizes) {

			if (tmpWidth > size.width || tmpHeight > size.height) {
				tmpWidth = size.width;
				tmpHeight = size.height;
			}

			if (size.width == cameraConfig.width
					&& size.height == cameraConfig.height) {
				bSizeFound = true;
				break;
			}

			logger.debug("camera size," + size.width + "," + size.height);
		}

		if (false == bSizeFound) {
			cameraConfig.width = tmpWidth;
			cameraConfig.height = tmpHeight;
		}

		p.setPreviewSize(cameraConfig.width,
				cameraConfig.height);
		try {
			camera.setParameters(p);
		} catch (RuntimeException e) {
			// fall back to CIF
			cameraConfig.width = 352;
			cameraConfig.height = 288;
			p.setPreviewSize(cameraConfig.width,
					cameraConfig.height);
			camera.setParameters(p);
		}
		logger.debug("_startCamera,mCameraConfig.width , mCameraConfig.height: "
				+ cameraConfig.width
				+ ","
				+ cameraConfig.height);

		setPreviewOrientation();
		updateDisplayRotation();

		// startPreview does nothing until the surface is available; in that case
		// onSurfaceTextureAvailable starts the preview later.
		startPreview();

		if (null != callback) {
			callback.onCameraStarted(true);
		}
		logger.debug("_startCamera,leave");
	}

	private void startPreview() {

		if (null == camera) {
			logger.error("_startPreview, mcamera == null");
			return;
		}

		// On a failed setPreviewTexture the camera is fully released and marked closed, so a later
		// openCamera can start over.
		if (true == surfaceAvailable && false == previewing) {

			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				Log.d("CameraPreview",
						"Error starting camera preview: " + e.getMessage());
				logger.error("Error starting camera preview: " + e.getMessage());
				camera.release();
				camera = null;
				cameraOpened = false;
				if (null != callback) {
					callback.onCameraStarted(false);
				}
				return;
			}

			camera.startPreview();

			previewing = true;
			if (null != callback) {
				callback.onPreviewStarted(cameraConfig.width,
						cameraConfig.height,
						displayRotation != -1 ? displayRotation : 0);
			}
		}
	}

	private void setPreviewOrientation() {
		// From ICE_CREAM_SANDWICH on, the orientation is applied even while previewing. On older
		// versions it is skipped during a preview.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
		} else if (previewing) {
			return;
		}

		if (null == camera) {
			return;
		}

		int rotation = getDisplayRotation(this.getContext());
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		logger.debug("_setPreviewOrientation, _getDisplayRotation, CameraInfo.orientation: "
				+ rotation + "," + info.orientation);
		int result = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera mounted at 270 with the display at 90 gives (270+90)%360 =
			// 0, and the mirror step keeps 0. A back camera at 90 with the display at 0 gives 90.
			result = (info.orientation + rotation) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - rotation + 360) % 360;
		}

		logger.debug("_setPreviewOrientation, _getDisplayRotation, result: "
				+ result);
		previewOrientation = result;
		logger.debug("_setPreviewOrientation, setDisplayOrientation: " + result);
		camera.setDisplayOrientation(result);
	}

	private void updateDisplayRotation() {
		// The sensor value is used only when auto-rotate is on and the detector has reported at
		// least once.
		if (deviceRotation != -1 && cameraConfig.autoRotate) {
			displayRotation = calcRotatedOrientation(deviceRotation);
		} else {
			displayRotation = calcDisplayOrientation(getDisplayRotation(this
					.getContext()));
		}
	}

	private int getDisplayRotation(Context context) {
		// Below FROYO the display rotation is treated as 0.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return 0;
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	private void applyDisplayRotation(int rotation) {
		notifyDisplayOrientation(calcDisplayOrientation(rotation));
	}

	/**
	 * Same formula as setPreviewOrientation but without the mirror step. For example, a front
	 * camera at 270 with the display at 180 gives 90.
	 */
	private int calcDisplayOrientation(int rotation) {
		int result = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + rotation) % 360;
		} else { // back-facing
			result = (info.orientation - rotation + 360) % 360;
		}
		return result;
	}

	private void applyCameraRotation(int rotation) {
		if (-1 == rotation)
			return;
		notifyDisplayOrientation(calcRotatedOrientation(rotation));
	}

	/**
	 * The signs are swapped compared with calcDisplayOrientation. For example, a back camera at 90
	 * with the device at 90 gives 180, and a front camera at 270 with the device at 90 gives 180.
	 */
	private int calcRotatedOrientation(int rotation) {
		int result = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation - rotation + 360) % 360;
		} else { // back-facing
			result = (info.orientation + rotation) % 360;
		}

		return result;
	}

	private void notifyDisplayOrientation(int orientation) {
		// Nothing is reported while the camera is closed.
		if (!cameraOpened) {
			return;
		}

		if (orientation != displayRotation) {
			if (null != callback) {
				// displayRotation changes only when a listener is set. Without one the stored
				// value stays, so a later identical orientation is still treated as a change.
				displayRotation = orientation;
				callback.onDisplayOrientationChanged(displayRotation);
			}
		}
	}

	private void updateOrientationDetection() {
		if (cameraConfig.autoRotate) {
			enableOrientationDetector();
		} else {
			disableOrientationDetector();
		}
	}

	private void enableOrientationDetector() {
		// Detection is enabled only if the device has a usable sensor; otherwise auto-rotate has
		// no sensor input and only an error is logged.
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			logger.error("_enableOrientationDetector,  Cannot detect orientation");
		}
	}

	private void disableOrientationDetector() {
		orientationListener.disable();
	}

	public class OrientationDetector extends OrientationEventListener {

		public OrientationDetector(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Snaps within 10 degrees of each quarter turn, with strict bounds: 355 gives 0 and 85
			// gives 90, while 10, 45 or 100 are ignored and the current rotation is kept.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}

			int newRotation = 0;
			if ((orientation > 350) || (orientation < 10)) {
				newRotation = 0;
			} else if ((orientation > 80) && (orientation < 100)) {
				newRotation = 90;
			} else if ((orientation > 170) && (orientation < 190)) {
				newRotation = 180;
			} else if ((orientation > 260) && (orientation < 280)) {
				newRotation = 270;
			} else {
				// between the snap ranges: keep the current rotation
				return;
			}

			// Orientation is recalculated only when the snapped rotation actually changes, so
			// small wobbles inside a window send nothing.
			if (deviceRotation != newRotation) {
				deviceRotation = newRotation;
				applyCameraRotation(deviceRotation);
			}
		}
	}

}
