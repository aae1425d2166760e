// Stand-in for PhotoView (not served): an ImageView that zooms with a pinch (1x to 4x) and pans
// with one finger while zoomed; a double tap goes back to 1x. Clicks and long clicks reach the view's listeners.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;
    private float lastRawX;
    private float lastRawY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(1f);
                return true;
            }

        });
    }

    private void zoom(float value) {
        scale = Math.max(1f, Math.min(4f, value));
        setScaleX(scale);
        setScaleY(scale);
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
    }

    /** Moves the zoomed view with the finger (raw screen coordinates, which the zoom does not change). */
    private void pan(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && event.getPointerCount() == 1) {
            float maxX = getWidth() * (scale - 1) / 2;
            float maxY = getHeight() * (scale - 1) / 2;
            setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + event.getRawX() - lastRawX)));
            setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + event.getRawY() - lastRawY)));
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        pan(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
