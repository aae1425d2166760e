/*
 * Turns pinch, double-tap and scroll callbacks from MtgGesture into zoom and pan calls on the
 * GLListener given to setGLListener. It tracks the zoom level itself and accepts a new level only
 * when zoom or zoomCenter returns 0. Without a listener, the scale, double-tap and scroll
 * callbacks just return true.
 */
package tb.mtguiengine.mtgui.model;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

import tb.mtguiengine.mtgui.module.meetingui.MtgGesture;

public class MtgScreenShareGesture implements MtgGesture.MtgGestureListener {

    private final String TAG = MtgScreenShareGesture.class.getName();
    private GLListener mGLListener;
    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    private float mCurrentScale = 1.0f;
    /**
     * Holds the scale factor of the previous onScale event in the current pinch. onScaleEnd resets
     * it to 1.0 so the next pinch starts fresh.
     */
    private float mLastScaleFactor = 1.0f;

    private static final float SCALE_MAX = 4.0f;
    private static final float SCALE_THREDSHOLD = 0.01f;
    private static final float SCALE_DOUBLE_TAP_ZOOM_IN_1 = 1.0f;
    private static final float SCALE_DOUBLE_TAP_ZOOM_IN_2 = 2.0f;
    private static final float SCALE_DOUBLE_TAP_ZOOM_IN_3 = 10.0f;

    public interface GLListener {
        int move(float distanceX, float distanceY);

        int zoom(float factor, float center_x, float center_y);

        float getCurrentScale();

        int zoomCenter(float scaleFactor);
    }

    public void setGLListener(GLListener l) {
        mGLListener = l;
    }

    public void onScreenShareScaleReset(float factor){
        mCurrentScale = factor;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float center_x = detector.getFocusX();
        float center_y = detector.getFocusY();
        float scaleFactor = detector.getScaleFactor();
        if (mGLListener == null)
            return true;
        // For example, with current 1.0, last 1.0 and factor 1.5, the target is 1.5. A following
        // event with factor 1.8 gives 1.5 * 1.8 / 1.5 = 1.8. The target is then clamped to 1.0
        // through 4.0.
        float scaleTarget = mCurrentScale * scaleFactor / mLastScaleFactor;
        if (scaleTarget < SCALE_DOUBLE_TAP_ZOOM_IN_1) {
            scaleTarget = SCALE_DOUBLE_TAP_ZOOM_IN_1;
        }
        if (scaleTarget > SCALE_MAX) {
            scaleTarget = SCALE_MAX;
        }
        int ret = mGLListener.zoom(scaleTarget, center_x, center_y);
        if (ret == 0) {
            mCurrentScale = scaleTarget;
        }
        // This is stored even when the zoom failed, so the next event divides by it.
        mLastScaleFactor = scaleFactor;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mLastScaleFactor = 1.0f;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (mGLListener == null)
            return true;
        // A double tap at exactly 1.0 zooms to 2.0 around the tap point. At any other level it
        // returns to 1.0 through zoomCenter.
        if (mCurrentScale == SCALE_DOUBLE_TAP_ZOOM_IN_1) {
            int ret = mGLListener.zoom(SCALE_DOUBLE_TAP_ZOOM_IN_2, event.getX(), event.getY());
            if (ret == 0) {
                mCurrentScale = SCALE_DOUBLE_TAP_ZOOM_IN_2;
            }
        } else {
            int ret = mGLListener.zoomCenter(SCALE_DOUBLE_TAP_ZOOM_IN_1);
            if (ret == 0) {
                mCurrentScale = SCALE_DOUBLE_TAP_ZOOM_IN_1;
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }


    /**
     * 手指在屏幕上滚动
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (mGLListener != null) {
            // Both distances are negated before being passed to move, and move's return value is
            // ignored.
            mGLListener.move(0 - distanceX, 0 - distanceY);
        }
        return true;
    }

}
