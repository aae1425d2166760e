/*
 * Hosts one participant's video tile and turns raw touches into callbacks. Each touch goes first
 * to a GestureDetector and then to the optional TouchListener. The detector's inner listener
 * reports double taps, confirmed single taps and rightward swipes to the GestureCallback if one is
 * set. The tile also stores the uid, channel id and display name that its owner assigns.
 */
package com.dorraria.video;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tb.res.R;

public class UserView extends FrameLayout {

    private View overlay = null;
    private boolean bound = false;
    /**
     * uid and channelId stay -1 until their setters are called.
     */
    private short uid = -1;
    private int channelId = -1;
    private String displayName = null;
    private GestureDetector gestureDetector = null;
    private GestureCallback gestureCallback = null;

    /**
     * Fling thresholds, compared with event coordinates in pixels and GestureDetector velocity in
     * pixels per second.
     */
    private final int minFlingDistance = 200;
    private final int minFlingVelocity = 2000;

    public UserView(Context context) {
        super(context);

        gestureDetector = new GestureDetector(context, new GestureListener());

        setBackgroundResource(R.drawable.tb_muilty_view_default_bg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);

        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        // Returning true claims the whole gesture, so this view keeps receiving the move and up
        // events the detector needs.
        return true;
    }

    public interface TouchListener {

        abstract void onTouch(View view, MotionEvent event);
    }

    private TouchListener touchListener = null;

    public void setOnTouchEventListener(TouchListener l) {
        this.touchListener = l;
    }

    public void removeOverlay() {
        if (overlay != null) {
            removeView(overlay);
        }
    }

    public interface GestureCallback {

        abstract boolean onDoubleTap(MotionEvent event, View view);

        abstract boolean onSwipe(UserView view);

        abstract boolean onSingleTap(MotionEvent event, View view);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIsBind(boolean isBind) {
        this.bound = isBind;
    }

    public void setUid(short uid) {
        this.uid = uid;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public short getUid() {
        return this.uid;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to recognise taps and flings for
            // the gesture.
            return true;
        }

        /**
         * onDoubleTap用户双击屏幕
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != gestureCallback) {
                gestureCallback.onDoubleTap(e, UserView.this);
            }

            return true;
        }

        /**
         * onSingleTapConfirmed用户单击屏幕
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a double tap, so a double tap does not
            // also report a single tap.
            if (null != gestureCallback) {
                gestureCallback.onSingleTap(e, UserView.this);
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only a left-to-right move counts: from x 100 to 350 the distance 250 exceeds 200,
            // and velocityX must exceed 2000 in either sign.
            if (e2.getX() - e1.getX() > minFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
                if (null != gestureCallback) {
                    gestureCallback.onSwipe(UserView.this);
                }

                return true;
            }
            // Flings under the thresholds also return true, and the callback's result is never
            // read.
            return true;
        }

    }

    public void setGestureCallback(GestureCallback value) {
        this.gestureCallback = value;
    }

}
