/*
 * A tile showing one remote video stream. It inflates a layout holding a container and a name
 * label, and startVideo adds a SurfaceView to that container. Rendering is announced to the
 * PlayListener only once a surface exists, uid is non-zero, startVideo has run, the surface is
 * ready and nothing is already playing. attemptStartRender is called from both startVideo and
 * surfaceCreated, so whichever happens last starts it. stopRender undoes this. The display state
 * controls whether the name label shows, and double taps go to the touch listener only while
 * playing.
 */
package renmelio.core.video.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tb.res.R;

/**
 * @file MultyVideoView.java
 * MultyVideoView 视频侦听和渲染
 */
public class MultyVideoView extends FrameLayout implements
        SurfaceHolder.Callback {

    /**
     * Told when rendering starts, changes surface or scale, and stops. The start and change calls
     * pass the Surface and the current scaleType.
     */
    public interface PlayListener {
        void onRenderChanged(Surface surface, int dataType, short uid,
                int channelId, int scaleType);

        void onRenderStarted(Surface surface, int dataType, short uid,
                int channelId, int scaleType);

        void onRenderStopped(int dataType, short uid, int channelId,
                int scaleType);

    }

    public interface SurfaceListener {
        void onSurfaceCreated(Surface surface, int dataType, short uid,
                int channelId);

        void onSurfaceDestroyed(int dataType, short uid, int channelId);
    }

    public interface SubscribeListener {
    }

    private PlayListener playListener = null;
    private SurfaceListener surfaceListener = null;
    private VideoViewTouchListener touchListener = null;
    private SubscribeListener subscribeListener = null;
    private boolean showDisplayName = true;
    /**
     * started is set by startVideo and cleared by stopVideo. playing is true between
     * onRenderStarted and onRenderStopped. surfaceReady covers the time from surfaceCreated to
     * surfaceDestroyed.
     */
    private boolean started = false;
    private boolean playing = false;
    private boolean surfaceReady = false;
    private boolean manualStop = false;
    private Context context = null;
    private FrameLayout container = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private TextView nameLabel = null;
    private boolean bound = false;// 标示是都已经被使用
    /**
     * A uid of 0 blocks both starting and stopping the render.
     */
    private short uid = 0;
    private int channelId = 0;
    private int dataType = 0;
    private GestureDetector gestureDetector = null;

    private final int STATE_IDLE = 0;
    private final int STATE_ACTIVE = 1;
    private final int STATE_VISIBLE = 2;

    private int displayState = STATE_IDLE;
    private int scaleType = 2;

    public MultyVideoView(Context context, int dataType) {
        super(context);
        this.context = context;

        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.tb_video_multi_video_layout, this);
        container = (FrameLayout) findViewById(R.id.remote_video_container);
        nameLabel = (TextView) findViewById(R.id.tv_name_or_location);

        // nameLabel must already be looked up here, because updateDisplayState sets its
        // visibility.
        updateDisplayState(STATE_IDLE);
        this.dataType = dataType;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps count only while video is playing; otherwise the event is left
                // unconsumed.
                if (!playing) {
                    return false;
                }
                if (touchListener != null) {
                    touchListener.onDoubleTap(uid, channelId, MultyVideoView.this);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouchEvent claim the gesture, so the later events
                // needed to detect a double tap keep arriving.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        surfaceHolder = holder;
        // The render attempt runs before the surface listener is told. The listener hears about
        // the surface only if startVideo has already run.
        attemptStartRender();

        if (!started) {
            return;
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated(surfaceHolder.getSurface(),
                    dataType, uid, channelId);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        surfaceHolder = holder;
        // Changes before startVideo only update the stored holder. After it, the listener gets the
        // surface with the current scaleType whether or not rendering has started.
        if (!started) {
            return;
        }

        if (playListener != null) {
            playListener.onRenderChanged(surfaceHolder.getSurface(), dataType,
                    uid, channelId, scaleType);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stopRender must run before surfaceReady is cleared, since it does nothing once
        // surfaceReady is false. The surface listener is told even if the video was never started.
        stopRender();
        surfaceReady = false;
        surfaceHolder = holder;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(dataType, uid, channelId);
        }

    }

    /**
     * Creates the SurfaceView only once and keeps reusing it until stopVideo. Rendering begins
     * here if the surface is already ready; otherwise it begins in surfaceCreated.
     */
    public void startVideo() {
        if (null == surfaceView) {
            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            container.addView(surfaceView, params);
        }

        started = true;
        attemptStartRender();
    }

    public void stopVideo() {
        stopRender();

        if (surfaceView != null) {
            // Removes every view in the container, not only the surface. When the detached surface
            // is destroyed, stopRender in surfaceDestroyed returns at its playing check because
            // rendering has already stopped.
            container.removeAllViews();
            surfaceView = null;
        }

        started = false;
    }

    private void attemptStartRender() {
        if ((null == surfaceHolder) || (null == surfaceHolder.getSurface())) {
            return;
        }

        if (0 == uid) {
            return;
        }

        if (!started) {
            return;
        }

        if (!surfaceReady) {
            return;
        }

        if (playing) {
            return;
        }

        if (playListener != null) {
            playListener.onRenderStarted(surfaceHolder.getSurface(), dataType,
                    uid, channelId, scaleType);
        }

        playing = true;
        updateDisplayState(STATE_VISIBLE);

    }

    /**
     * Runs only while playing on a ready surface with a non-zero uid. It then reports the stop and
     * drops back to the active state, which hides the name label.
     */
    private void stopRender() {
        if (0 == uid) {
            return;
        }

        if (!surfaceReady) {
            return;
        }

        if (!playing) {
            return;
        }

        if (playListener != null) {
            playListener.onRenderStopped(dataType, uid, channelId, scaleType);
        }

        this.playing = false;
        updateDisplayState(STATE_ACTIVE);

    }

    public short getUid() {
        return uid;
    }

    /**
     * Changing the uid does not start rendering by itself; the next startVideo or surfaceCreated
     * picks it up.
     */
    public void setUid(short value) {
        uid = value;
    }

    public void setChannelId(int value) {
        channelId = value;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Binding moves the tile to the active state and unbinding moves it to idle. Both states hide
     * the name label, even during playback.
     */
    public void setIsBind(boolean value) {
        bound = value;
        if (value) {
            updateDisplayState(STATE_ACTIVE);
        } else {
            updateDisplayState(STATE_IDLE);
        }
    }

    public boolean isBound() {
        return bound;
    }

    public void setMultyVideoPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public void setMultyVideoSurfaceViewListener(SurfaceListener listener) {
        surfaceListener = listener;
    }

    public void setVideoViewTouchListener(VideoViewTouchListener listener) {
        touchListener = listener;
    }

    public void setMultyVideoSubcribeListener(SubscribeListener listener) {
        subscribeListener = listener;
    }

    public void setRemoteVideoNameOrLocaiton(CharSequence value) {
        nameLabel.setText(value);
    }

    public void setManualStopVideo(boolean value) {
        manualStop = value;
    }

    /**
     * Re-applies the current state, so the label switches at once when the tile is in the visible
     * state.
     */
    public void setShowDisplayName(boolean show) {
        showDisplayName = show;
        updateDisplayState(displayState);
    }

    /**
     * 设置surface 的 scaleType ,若调用不在卡片，则不做操作
     *
     * @param scaleType
     */
    public void setmScaleType(int scaleType) {
        // The new scale is pushed to the listener only while playing on a ready surface. Otherwise
        // it is stored and sent with the next onRenderStarted or onRenderChanged.
        this.scaleType = scaleType;
        if (playing) {
            if (surfaceReady) {
                if (playListener != null) {
                    playListener.onRenderChanged(surfaceHolder.getSurface(),
                            dataType, uid, channelId, scaleType);
                }
            }
        }

    }

    /**
     * Only the visible state can show the name label, and only when showDisplayName is true.
     */
    private void updateDisplayState(int displayState) {
        this.displayState = displayState;

        switch (displayState) {
        case STATE_IDLE:
            nameLabel.setVisibility(View.GONE);
            break;
        case STATE_ACTIVE:
            nameLabel.setVisibility(View.GONE);
            break;
        case STATE_VISIBLE:
            if (showDisplayName) {
                nameLabel.setVisibility(View.VISIBLE);
            } else {
                nameLabel.setVisibility(View.GONE);
            }

            break;
        }
    }

}
