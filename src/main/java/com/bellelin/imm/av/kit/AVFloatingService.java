/*
 * Shows a one-to-one call as a draggable overlay window. onStartCommand registers the service with
 * CallEngineHandler.instance. If the app may draw over other apps, it builds one shared
 * layoutParams and adds either an audio bubble with the peer's avatar or a small frame holding
 * CallEngineHandler's remote video view, chosen by CallEngineHandler.isAudioOnly. A
 * FloatTouchListener moves the window by changing that same layoutParams, and a tap opens
 * NewCallActivity and stops the service. onDestroy removes whichever overlay exists and
 * unregisters with null.
 */
package com.bellelin.imm.av.kit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.av.view.AudioFloatView;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DisplayUtils;

public class AVFloatingService extends Service implements View.OnClickListener {

    FrameLayout container;
    public AudioFloatView audioView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CallEngineHandler keeps this reference until onDestroy replaces it with null.
        CallEngineHandler.instance.setFloatingService(this);
        CallEngineHandler.callEnded = true;
        initOverlay();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (container != null) {
            container.removeAllViews();
            windowManager.removeView(container);
        }
        if (audioView != null) {
            windowManager.removeView(audioView);
        }
        CallEngineHandler.instance.setFloatingService(null);
    }

    private void initOverlay() {
        // Without overlay permission nothing is added, and windowManager and layoutParams stay
        // null.
        if (Settings.canDrawOverlays(this)) {
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 (Android 8.0); older
            // versions take TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.RGBA_8888;

            if (CallEngineHandler.isAudioOnly) {
                addAudioFloatView();
            } else {
                addContainerView();
            }
        }
    }

    private void addAudioFloatView() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // x and y are pixel offsets that the drag handler shifts later; the window starts at (300,
        // 100).
        layoutParams.x = 300;
        layoutParams.y = 100;
        // NOT_FOCUSABLE leaves key input with the app behind, and NOT_TOUCH_MODAL lets touches
        // outside the overlay reach the windows underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        audioView = new AudioFloatView(this);
        // The avatar belongs to the peer, looked up by CallEngineHandler.peerId.
        BAUser user = BADataHelper.getUserById(this, CallEngineHandler.peerId);
        AvatarLoader.getInstance().displayAvatar(this, user, audioView.photo);
        audioView.setOnTouchListener(new FloatTouchListener());
        audioView.setOnClickListener(this);
        windowManager.addView(audioView, layoutParams);
    }

    private void addContainerView() {
        // The video frame has a fixed size of 300 by 400 pixels instead of wrapping its content.
        layoutParams.width = 300;
        layoutParams.height = 400;
        layoutParams.x = 300;
        layoutParams.y = 100;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        container = new FrameLayout(this);
        // remoteVideoView is owned by CallEngineHandler and is only borrowed by this frame. A view
        // can have one parent at a time, so onClick and onDestroy empty the frame before the view
        // is shown anywhere else.
        CallEngineHandler.instance.remoteVideoView.setBackgroundColor(Color.BLACK);
        DisplayUtils.adjustLayout(CallEngineHandler.instance.remoteVideoView);
        container.addView(CallEngineHandler.instance.remoteVideoView);
        container.setOnTouchListener(new FloatTouchListener());
        container.setOnClickListener(this);
        windowManager.addView(container, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Detaches remoteVideoView so the call screen can attach it again.
        if (container != null) {
            container.removeAllViews();
        }
        Intent intent = new Intent(this, NewCallActivity.class);
        // Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // stopSelf leads to onDestroy, which takes the overlay window off the screen.
        stopSelf();
    }

    /**
     * Drags the overlay and decides whether the click fires. Returning true from onTouch keeps the
     * event away from the view's own touch handling, so a click is performed only when ACTION_UP
     * returns false.
     */
    private class FloatTouchListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;
        boolean moved = false;
        private long downTime;

        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    moved = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    int dx = rawX - lastRawX;
                    int dy = rawY - lastRawY;

                    lastRawX = rawX;
                    lastRawY = rawY;

                    // Adds the finger's movement since the previous event. For example, going from
                    // raw (500, 800) to (520, 790) shifts the window by +20 and -10.
                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;
                    windowManager.updateViewLayout(view, layoutParams);
                    moved = true;
                    break;

                case MotionEvent.ACTION_UP:
                    long duration = System.currentTimeMillis() - downTime;
                    // Any press longer than 100 ms counts as a move even without motion, and a
                    // drag finished within 100 ms counts as a tap. Only the false case lets
                    // onClick run.
                    if (duration > 100) {             //超过时间设置移动为true,否则为false，在onClick中使用
                        moved = true;
                    } else {
                        moved = false;
                    }
                    break;
            }
            return moved;

        }
    }


}
