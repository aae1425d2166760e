/*
 * Keeps at most one overlay window for the process. init records the application context and the
 * meeting activity's class. showFloatWindow adds the given view to the window manager with drag
 * and tap handling, and closeFloatWindow removes it. A tap relaunches the recorded activity with a
 * from-float-window extra, and a drag moves the window by the finger's deltas. Until init runs,
 * showing and relaunching do nothing.
 */
package tb.mtguiengine.mtgui.module.floatWindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.module.floatWindow.listener.MtgFloatWindowOnTouchListener;

/**
 * Puts the float window over other apps (it can be dragged) and brings the meeting screen back
 * when it is tapped.
 */
public final class MtgFloatWindowManager {
    private static final MtgFloatWindowManager sInstance = new MtgFloatWindowManager();
    private Context mContext;
    /**
     * Falls back to MtgUIMeetingActivity until init supplies the caller's own activity class.
     */
    private Class<? extends Activity> mActivityClass = MtgUIMeetingActivity.class;
    private View mWindow;
    private WindowManager.LayoutParams mParams;

    public static MtgFloatWindowManager getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        // The application context is held rather than the activity, so the window can be added and
        // the meeting relaunched while the activity is in the background.
        mContext = activity.getApplicationContext();
        mActivityClass = activity.getClass();
    }

    public void unInit() {
        // Removes the window before the context is dropped, because removal reaches the window
        // manager through the context.
        closeFloatWindow();
        mContext = null;
    }

    public boolean isShowing() {
        return mWindow != null;
    }

    public View getFloatWindow() {
        return mWindow;
    }

    public void showFloatWindow(View view) {
        // Only one window at a time; a call while one shows, or before init, is ignored.
        if (mContext == null || mWindow != null) {
            return;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The overlay type is TYPE_APPLICATION_OVERLAY from Android 8 on and TYPE_PHONE before it;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the screen's top-left corner, and
        // action_move adds to those offsets.
        mParams.gravity = Gravity.TOP | Gravity.START;
        view.setOnTouchListener(new MtgFloatWindowOnTouchListener(mContext) {
            @Override
            public void action_up(float xUp, float yUp) {
            }

            @Override
            public void action_click(float xDown, float yDown) {
                backToMeeting();
            }

            @Override
            public void action_move(int xDistance, int yDistance) {
                // For example, x of 100 plus a drag of 30 gives x of 130; the layout is then
                // reapplied to move the window.
                mParams.x += xDistance;
                mParams.y += yDistance;
                wm.updateViewLayout(mWindow, mParams);
            }
        });
        // The touch listener is set before the view is added, so the very first touch already
        // drags or taps.
        wm.addView(view, mParams);
        mWindow = view;
    }

    /** Brings the meeting screen to the front (it closes the float window when it resumes). */
    public void backToMeeting() {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, mActivityClass);
        intent.putExtra(MtgUIMeetingActivity.ACTIVITY_START_FROM_FLOAT_WINDOW, true);
        // NEW_TASK is required when starting from a non-activity context; REORDER_TO_FRONT brings
        // an existing meeting activity forward instead of starting another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    public void closeFloatWindow() {
        // Without a context the view cannot be removed through the window manager, so it is only
        // forgotten.
        if (mWindow == null || mContext == null) {
            mWindow = null;
            return;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(mWindow);
        mWindow = null;
    }

    public void clearData() {
        closeFloatWindow();
    }
}
