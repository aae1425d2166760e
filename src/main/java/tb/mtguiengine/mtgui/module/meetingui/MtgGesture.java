/*
 * Feeds each touch event to a pinch-scale detector and a tap/scroll detector, and forwards what
 * they recognize to one optional MtgGestureListener. The scale detector always sees the event
 * first. The tap/scroll detector sees it only while no pinch is in progress, so a pinch does not
 * also produce scrolls or taps. Every forward checks the listener for null, so gestures before
 * setGestureListener are dropped.
 */
package tb.mtguiengine.mtgui.module.meetingui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

public class MtgGesture{
    private MtgGestureListener mGestureListener;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mGestureDetector;

    public MtgGesture(Context context){
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetectorCompat(context, mSimpleOnGestureListener);
    }

    public void setGestureListener(MtgGestureListener gestureListener){
        mGestureListener = gestureListener;
    }

    public boolean onTouchEvent(MotionEvent event){
        boolean consume = false;
        // When the second detector runs, its result replaces this one.
        consume = mScaleGestureDetector.onTouchEvent(event);
        // isInProgress is read after feeding the event, so the event that starts a pinch is
        // already withheld from the tap/scroll detector.
        if(!mScaleGestureDetector.isInProgress()){
            consume = mGestureDetector.onTouchEvent(event);
        }
        return consume;
    }

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(mGestureListener != null){
                mGestureListener.onScale(detector);
            }
            // Returning false tells ScaleGestureDetector the event was not handled, so the scale
            // factor keeps accumulating from the last handled event rather than resetting each
            // step.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // True is needed for the detector to go on to deliver onScale and onScaleEnd for this
            // pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if(mGestureListener != null){
                mGestureListener.onScaleEnd(detector);
            }
        }
    };

    // 监听基本手势
    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // True here makes onTouchEvent report the DOWN as consumed, so the hosting view keeps
            // getting this gesture's later events.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(mGestureListener != null){
                mGestureListener.onDoubleTap(e);
            }
            // The listener's result is ignored; a double tap always reports false.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(mGestureListener != null){
                // This fires only after the double-tap timeout passes with no second tap, and the
                // listener's result is passed through.
                return mGestureListener.onSingleTapConfirmed(e);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Flings are consumed but never forwarded.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if(mGestureListener != null){
                // distanceX/Y are the previous position minus the current one, so a rightward drag
                // gives a negative distanceX.
                mGestureListener.onScroll(e1,e2,distanceX,distanceY);
            }
            return false;
        }
    };

    /**
     * This class ignores the results of onScale, onDoubleTap and onScroll; only
     * onSingleTapConfirmed's result is used.
     */
    public interface MtgGestureListener{
        boolean onScale(ScaleGestureDetector detector);
        void onScaleEnd(ScaleGestureDetector detector);
        boolean onSingleTapConfirmed(MotionEvent e);
        boolean onDoubleTap(MotionEvent e);
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                         float distanceY);
    }
}
