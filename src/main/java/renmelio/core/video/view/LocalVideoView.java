/*
 * Shows the local camera preview. One preview view is created in the constructor and added as the
 * only child, and this class is registered as its callback, so camera events arrive here and are
 * passed on to an optional PreviewSink. Frames reach onPreviewFrame through one reusable buffer
 * that goes back to the camera after each frame. onMeasure and updateSurfaceSize fit the camera's
 * configured size into this view, swapping width and height for a 90 or 270 degree rotation, and
 * onLayout centres the child in the result. Settings change by reading the current CameraConfig,
 * setting updateType and the changed fields, and passing it back to updateCamera.
 */
package renmelio.core.video.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.base.utils.SplitUtils;
import tb.base.utils.SplitUtils.SplitSize;
import renmelio.core.video.callback.CameraStateListener;
import renmelio.core.video.config.CameraConfig;

/**
 * @file LocalVideoView.java
 * LocalVideoView 自定义视频窗口
 */
@SuppressWarnings("deprecation")
public class LocalVideoView extends FrameLayout implements Camera.PreviewCallback, CameraStateListener {

    /**
     * Receives everything the camera reports. Each callback of the view forwards to it only while
     * one is set, so with a null sink the events are dropped.
     */
    public interface PreviewSink {
        void onPreviewFrame(byte[] data);

        void onVideoSizeChanged(int width, int height, int rotation);

        void onVideoStopped();

        void onPreviewStateChanged(boolean start);

        void onCameraEvent(int nResult);
    }

    private CameraController cameraPreview;
    private boolean bound = false;
    private PreviewSink previewSink = null;

    /**
     * Handles the delayed message queued by switchCamera. Code 1 clears switchingCamera and is
     * consumed; any other code is left unhandled by returning false.
     */
    private class SwitchResetCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (1 == msg.what) {
                switchingCamera = false;
                return true;
            }

            return false;
        }

    }

    /**
     * Created during construction without an explicit Looper, so it runs on the looper of the
     * thread that builds the view, and switchingCamera is cleared there.
     */
    private Handler handler = new Handler(new SwitchResetCallback());
    /**
     * Set by switchCamera and cleared one second later by the handler. Calls made inside that
     * window return -1 without touching the camera.
     */
    private boolean switchingCamera = false;
    private byte[] previewBuffer = null;
    /**
     * Size the preview child is measured and laid out at. It is public because
     * MultyFrameLayoutContainer reads it to give the small local window the preview's aspect
     * ratio.
     */
    public SplitSize previewSize = null;
    private Logger logger = LoggerFactory.getLogger(LocalVideoView.class);

    public LocalVideoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Closes the camera, flips the facing in the controller's config and reopens the camera
     * through updateCamera with update type 2, then returns the new facing. The guard is armed and
     * its reset queued even when there is no controller; in that case the method returns -1.
     */
    public int switchCamera() {
        if (switchingCamera) {
            logger.debug("switchCamera, video has changed");
            return -1;
        }

        switchingCamera = true;

        int nResult = -1;
        if (null != cameraPreview) {
            cameraPreview.closeCamera();
            CameraConfig config = cameraPreview.getCameraConfig();
            // 前后摄像头互相切换
            switch (config.facing) {
            case 0:
            case 2:
                config.facing = 1;
                break;
            case 1:
                config.facing = 0;
                break;
            }
            // 更新类型：切换摄像头
            config.updateType = 2;
            cameraPreview.updateCamera(config);
            nResult = config.facing;
        }

        // Only one reset is queued per accepted call, because a second call inside the window
        // returns before reaching this point.
        handler.sendEmptyMessageDelayed(1, 1000);
        return nResult;
    }

    /**
     * The array goes back to the camera only after the sink has read it, so the next frame cannot
     * refill it mid-read. A sink that keeps frame data must copy it. Empty frames and a null camera
     * are dropped without returning the buffer.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if ((null == data) || (data.length <= 0)) {
            return;
        }

        if (null == camera) {
            return;
        }

        // The field is read once into a local, so the null check and the call see the same sink
        // even if setLocalvideoPreviewSink swaps it in between.
        PreviewSink sink = previewSink;
        if (null != sink) {
            sink.onPreviewFrame(data);
        }
        camera.addCallbackBuffer(data);
    }

    @Override
    public void onPreviewStarted(int width, int height, int rotation) {
        PreviewSink sink = previewSink;
        if (null != sink) {
            sink.onVideoSizeChanged(width, height, rotation);
        }
        // Runs after the sink learns the new size, so the surface is refitted to the config the
        // camera has just started with.
        updateSurfaceSize();
    }

    @Override
    public void onPreviewStopped() {
        // The frame callback is detached before the sink is told, so no frame reaches the sink
        // after onVideoStopped.
        stopPreview();

        PreviewSink sink = previewSink;
        if (null != sink) {
            sink.onVideoStopped();
        }
    }

    @Override
    public void onCameraStarted(boolean start) {
        PreviewSink sink = previewSink;
        if (null != sink) {
            sink.onPreviewStateChanged(start);
        }
    }

    @Override
    public void onDisplayOrientationChanged(int nEvent) {
        PreviewSink sink = previewSink;
        if (null != sink) {
            sink.onCameraEvent(nEvent);
        }
    }

    /**
     * Sizes the buffer at 1.5 bytes per pixel; for example, 640x480 gives 460800 bytes. A buffer
     * of the right length is reused, and a new array is made only when the length differs.
     * Registering it with this view as the callback is what starts frames arriving in
     * onPreviewFrame.
     */
    public void allocatePreviewBuffer(int width, int height) {
        if (null == previewBuffer) {
            previewBuffer = new byte[width * height * 3 / 2];
        } else if (previewBuffer.length != (width * height * 3 / 2)) {
            previewBuffer = new byte[width * height * 3 / 2];
        }
        cameraPreview.setPreviewCallbackWithBuffer(this, previewBuffer);
    }

    public void stopPreview() {
        cameraPreview.setPreviewCallbackWithBuffer(null, null);
    }

    public int startCapture(CameraConfig config) {
        return cameraPreview.openCamera(config);
    }

    /**
     * Edits the controller's current config in place, using update type 1 and the new dimensions,
     * and returns whatever updateCamera reports.
     */
    public int setPreviewSize(int width, int height) {
        CameraConfig config = cameraPreview.getCameraConfig();
        // 更新类型：预览尺寸
        config.updateType = 1;
        config.width = width;
        config.height = height;
        return cameraPreview.updateCamera(config);
    }

    public void release() {
        cameraPreview.closeCamera();
    }

    public void setLocalvideoPreviewSink(PreviewSink sink) {
        previewSink = sink;
    }

    public View getPreview() {
        return (View) cameraPreview;
    }

    /**
     * Follows the same read, edit and push steps as setPreviewSize, with update type 8 carrying
     * only the mirror flag.
     */
    public int setMirror(boolean mirror) {
        CameraConfig config = cameraPreview.getCameraConfig();
        // 更新类型：镜像
        config.updateType = 8;
        config.mirror = mirror;
        return cameraPreview.updateCamera(config);
    }

    public CameraConfig getCameraConfig() {
        return cameraPreview.getCameraConfig();
    }

    public boolean getCameraStatus() {
       return cameraPreview.getCameraStatus();
    }

    public void setIsBind(boolean value) {
        bound = value;
    }

    public boolean isBind() {
        return bound;
    }

    /**
     * Measures normally, then sizes the preview child exactly to previewSize. Adding
     * MeasureSpec.EXACTLY to a size gives the same spec as OR-ing it, because sizes stay below bit
     * 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 设置surfaceview尺寸
        if (null != cameraPreview) {
            CameraConfig config = cameraPreview.getCameraConfig();
            int previewW = config.width;
            int previewH = config.height;
            // At 0 or 180 degrees the config's width and height are fitted as they are. At 90 or
            // 270 they are swapped first, so a 640x480 preview at 90 degrees is fitted as 480x640.
            // Any other orientation keeps the previous previewSize.
            if ((0 == cameraPreview.getPreviewOrientation())
                    || (180 == cameraPreview.getPreviewOrientation())) {
                previewSize = SplitUtils.calculateSize(width, height, previewW,
                        previewH);
            } else if ((90 == cameraPreview.getPreviewOrientation())
                    || (270 == cameraPreview.getPreviewOrientation())) {
                previewSize = SplitUtils.calculateSize(width, height,
                        previewH, previewW);
            }
        }

        // A 1-pixel parent dimension, or no size computed yet, forces a 1x1 child, so the measure
        // call that follows never reads a null previewSize.
        if ((1 == width) || (1 == height) || (null == previewSize)) {
            previewSize = new SplitSize(1, 1);
        }
        // 子view强制测量 修复横屏显示的bug
        ((View) cameraPreview).measure(previewSize.width + MeasureSpec.EXACTLY,
                previewSize.height + MeasureSpec.EXACTLY);

    }

    /**
     * Centres the preview child in this view's own coordinates. With a 1080x1920 view and a
     * 1080x1440 previewSize, the child spans 0,240 to 1080,1680. This relies on previewSize having
     * been set by onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 计算surfaceview布局位置
        int rectRight = right - left;
        int rectBottom = bottom - top;
        int rectLeft0 = (rectRight - previewSize.width) / 2;
        int rectTop0 = (rectBottom - previewSize.height) / 2;
        int rectRight0 = (rectRight + previewSize.width) / 2;
        int rectBottom0 = (rectBottom + previewSize.height) / 2;

        ((View) cameraPreview).layout(rectLeft0, rectTop0, rectRight0,
                rectBottom0);
    }

    /**
     * 重新计算surfaceview宽高
     */
    private void updateSurfaceSize() {
        // Uses the current laid-out size, so before the first layout both values are 0.
        int width = getWidth();
        int height = getHeight();

        if (null == cameraPreview) {
            return;
        }

        // 计算surfaceview宽高
        CameraConfig config = cameraPreview.getCameraConfig();
        int previewW = config.width;
        int previewH = config.height;
        if ((0 == cameraPreview.getPreviewOrientation())
                || (180 == cameraPreview.getPreviewOrientation())) {
            previewSize = SplitUtils.calculateSize(width, height, previewW, previewH);
        } else if ((90 == cameraPreview.getPreviewOrientation())
                || (270 == cameraPreview.getPreviewOrientation())) {
            previewSize = SplitUtils.calculateSize(width, height, previewH, previewW);
        }

        // Stays null when no fit has been made yet, for example when the orientation is none of
        // the four handled values and no earlier size exists.
        if (null == previewSize) {
            return;
        }

        // 修改surfaceview宽高
        ViewGroup.LayoutParams params = ((View)cameraPreview).getLayoutParams();
        params.width = previewSize.width;
        params.height = previewSize.height;
        ((View)cameraPreview).setLayoutParams(params);

        logger.debug("_changeSurfaceViewSize: " + " PreviewSize: " + previewW
                + "," + previewH + "; " + "SurfaceViewSize:" + width + ","
                + height + ";" + "New PreviewSize:" + previewSize.width + ", "
                + previewSize.height);
    }

    /**
     * 初始化view和控件
     * @param context
     */
    private void initView(Context context) {
        // cameraPreview is assigned before anything else, so every other method can rely on it
        // being non-null once the constructor returns.
        cameraPreview = new CameraPreviewTextureView(context);
        addView((View)cameraPreview);
        cameraPreview.setCallBack(this);
    }
}
