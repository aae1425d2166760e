/*
 * Shows an ongoing group call as a draggable audio bubble carrying the group's avatar.
 * onStartCommand registers the service with the GroupCallManager singleton and, given overlay
 * permission, adds the bubble. A GroupFloatTouchListener drags the bubble through the shared
 * layoutParams. A tap reopens MultiplayerNewCallActivity and stops the service, and onDestroy
 * removes the bubble and unregisters from GroupCallManager.
 */
package com.bellelin.imm.av.kit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.av.view.AudioFloatView;
import com.bellelin.imm.util.AvatarLoader;

public class AVGroupFloatService extends Service implements View.OnClickListener {

    FrameLayout container;
    public AudioFloatView audioView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    private GroupCallManager meetingManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The singleton is kept in a field so onDestroy unregisters from the same instance it
        // registered with.
        meetingManager = GroupCallManager.getInstance();
        meetingManager.setGroupFloatService(this);
        Logger.log("数据：" + meetingManager.getMembers().size());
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
        meetingManager.setGroupFloatService(null);
    }

    private void initOverlay() {
        // Without overlay permission no bubble is added, and windowManager and layoutParams stay
        // null.
        if (Settings.canDrawOverlays(this)) {
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            // Group calls always use the audio bubble. container is never assigned in this class,
            // so the container branches in onClick and onDestroy do nothing.
            addAudioFloatView();
        }
    }

    private void addAudioFloatView() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 300;
        layoutParams.y = 100;
        // The bubble neither takes focus nor blocks touches outside its own bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        audioView = new AudioFloatView(this);
        // The avatar comes from the group record looked up with meetingManager.groupId.
        BAGroup group = BADataHelper.getGroupById(this, meetingManager.groupId);
        AvatarLoader.getInstance().displayAvatar(this, group, audioView.photo);
        audioView.setOnTouchListener(new GroupFloatTouchListener());
        audioView.setOnClickListener(this);
        windowManager.addView(audioView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (container != null) {
            container.removeAllViews();
        }
        // Returns to the group call screen in a new task, as a Service must. stopSelf then
        // triggers onDestroy, which removes the bubble.
        Intent intent = new Intent(this, MultiplayerNewCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    /**
     * Follows the same drag and tap rules as the one-to-one listener: ACTION_MOVE returns true,
     * and ACTION_UP returns false only for presses of 100 ms or less, so only those produce a
     * click.
     */
    private class GroupFloatTouchListener implements View.OnTouchListener {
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

                    // The window moves by the raw finger delta. For example, a drag from (400,
                    // 600) to (390, 650) shifts it by -10 and +50.
                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;
                    windowManager.updateViewLayout(view, layoutParams);
                    moved = true;
                    break;

                case MotionEvent.ACTION_UP:
                    long duration = System.currentTimeMillis() - downTime;
                    // The press duration alone decides the result of ACTION_UP, whatever movement
                    // happened in between.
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
