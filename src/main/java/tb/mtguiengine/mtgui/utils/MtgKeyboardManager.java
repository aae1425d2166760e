/*
 * Detects soft-keyboard show and hide by watching how much of the activity window stays visible,
 * and tells registered listeners. init stores the screen size and the decor view and attaches a
 * global-layout listener. Each layout pass measures the visible height with getRealHeight, and
 * when it differs from the last recorded height, updateKeyboardStatus reorders the stored screen
 * size for the current orientation, derives the keyboard height and calls keyBoardShow or
 * keyBoardHide on every listener. The host must call init before layouts happen, forward
 * onConfigurationChanged, and call unInit with the same activity, which also clears all listeners.
 */
package tb.mtguiengine.mtgui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class MtgKeyboardManager {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow();

        void keyBoardHide();
    }

    private static MtgKeyboardManager mInstance = new MtgKeyboardManager();

    /**
     * Duplicates are allowed; unRegisterKeyBoardListener removes only one occurrence.
     */
    private List<OnSoftKeyBoardChangeListener> mOnKeyBoardStatusListeners = new ArrayList<>();
    private View rootView;
    /**
     * 0 means no baseline yet; the first layout pass only records it. unInit does not reset it, so
     * a later init compares against the old value.
     */
    private int rootViewVisibleHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    private int keyboardHeight;

    private MtgKeyboardManager() {
    }

    public static MtgKeyboardManager getInstance() {
        return mInstance;
    }

    public void init(Activity activity) {
        mScreenWidth = MtgUIScreenUtils.getScreenWidth();
        mScreenHeight = MtgUIScreenUtils.getScreenHeight();
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * The global-layout listener is removed from this activity's decor view, so it must be the
     * activity passed to init.
     */
    public void unInit(Activity activity) {
        rootView = null;
        mOnKeyBoardStatusListeners.clear();
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public void hideKeyBoard(Context context) {
        // Does nothing before init or after unInit, when rootView is null.
        if (context != null && rootView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyBoard(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    public void registerKeyBoardListener(OnSoftKeyBoardChangeListener listener) {
        mOnKeyBoardStatusListeners.add(listener);
    }

    public void unRegisterKeyBoardListener(OnSoftKeyBoardChangeListener listener) {
        if (mOnKeyBoardStatusListeners.contains(listener)) {
            mOnKeyBoardStatusListeners.remove(listener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int visibleHeight = getRealHeight();

            // The first pass only sets the baseline, so no listener is called for the window's
            // initial layout.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }

            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }

            // Orientation is read from the current resources because the stored screen size may
            // still be oriented for the previous rotation.
            updateKeyboardStatus(rootView.getContext().getResources().getConfiguration().orientation);

        }
    };

    private void updateKeyboardStatus(int phoneOrientation) {
        int visibleHeight = getRealHeight();
        int tempWidth;
        int tempHeight;
        // Puts the stored sizes in the order of the current orientation; for example, a stored
        // 1080 by 2340 in landscape becomes width 2340 and height 1080.
        if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前横屏
            tempWidth = mScreenWidth > mScreenHeight ? mScreenWidth : mScreenHeight;
            tempHeight = mScreenWidth > mScreenHeight ? mScreenHeight : mScreenWidth;
        } else {
            // 当前竖屏
            tempWidth = mScreenWidth < mScreenHeight ? mScreenWidth : mScreenHeight;
            tempHeight = mScreenWidth < mScreenHeight ? mScreenHeight : mScreenWidth;
        }

        mScreenWidth = tempWidth;
        mScreenHeight = tempHeight;

        // Example: height 2340 and visible height 1500 give 840, so listeners get keyBoardShow; a
        // visible height snapped to 2340 gives 0, so listeners get keyBoardHide.
        keyboardHeight = mScreenHeight - visibleHeight;
        if (keyboardHeight == 0) {   // 说明键盘也是的隐藏状态
            for (OnSoftKeyBoardChangeListener listener : mOnKeyBoardStatusListeners) {
                if (listener != null) {
                    listener.keyBoardHide();
                }
            }

        } else {
            for (OnSoftKeyBoardChangeListener listener : mOnKeyBoardStatusListeners) {
                if (listener != null) {
                    listener.keyBoardShow();
                }
            }
        }
        // Updating the baseline stops repeated layout passes at the same height from notifying
        // again.
        rootViewVisibleHeight = visibleHeight;
    }

    /**
     * Calls one listener method on every configuration change, even if the keyboard state did not
     * change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateKeyboardStatus(newConfig.orientation);
    }

    /**
     * 获取root view的真实可见高度，有些情况下因为键盘隐藏不完全，获取的真实高度和当前可见高度不是真正的键盘高度
     *
     * @return 真实可见高度
     */
    private int getRealHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        // 键盘隐藏不完全时也算是隐藏
        //  横竖屏切换时
        int currentOrientationHeight = Math.abs(mScreenWidth - visibleHeight) < Math.abs(mScreenHeight - visibleHeight) ? mScreenWidth : mScreenHeight;
        // Within 10% counts as fully visible: 2340 minus 2200 is 140, which is at most 234, so
        // 2340 is returned. A visible height of 1500 picks 1080 and differs by 420, more than 108,
        // so 1500 is returned unchanged.
        if (Math.abs(currentOrientationHeight - visibleHeight) <= currentOrientationHeight * 0.1f) {
            visibleHeight = currentOrientationHeight;
        }
        return visibleHeight;
    }

    /**
     * Last value set by updateKeyboardStatus; 0 before the first update or while the keyboard is
     * hidden.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }


}
