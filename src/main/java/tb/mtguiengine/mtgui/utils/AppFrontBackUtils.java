/*
 * Singleton that counts started activities through the Application lifecycle callbacks and tells
 * listeners when that count leaves or returns to zero. The callbacks are hooked when the first
 * Activity listener registers and unhooked when the last listener unregisters.
 */
package tb.mtguiengine.mtgui.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the app goes to the background (no activity started) and comes back.
 */
public final class AppFrontBackUtils implements Application.ActivityLifecycleCallbacks {
    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    private static final AppFrontBackUtils sInstance = new AppFrontBackUtils();
    private final List<OnAppStatusListener> mListeners = new ArrayList<>();
    private Application mApplication;
    /**
     * Activities started since the hook began, never below zero.
     */
    private int mStarted;

    public static AppFrontBackUtils getInstance() {
        return sInstance;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * An activity listener also hooks its application's lifecycle; it registers from onCreate,
     * before it is started, so counting starts at none started.
     */
    public void registerBackFrontListener(OnAppStatusListener listener) {
        // A listener that is not an Activity receives no events until some Activity listener
        // registers.
        if (listener instanceof Activity && mApplication == null) {
            mApplication = ((Activity) listener).getApplication();
            mApplication.registerActivityLifecycleCallbacks(this);
            mStarted = 0;
        }
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterBackFrontListener(OnAppStatusListener listener) {
        mListeners.remove(listener);
        // Unhooking resets the count, so the next Activity registration starts fresh.
        if (mListeners.isEmpty() && mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
            mApplication = null;
            mStarted = 0;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0 to 1 step fires onFront. For example: A starts (0 to 1, onFront), B starts (1
        // to 2), A stops (2 to 1), B stops (1 to 0, onBack).
        if (mStarted++ == 0) {
            // Iterating a copy lets a listener unregister inside its callback without a
            // ConcurrentModificationException.
            for (OnAppStatusListener l : new ArrayList<>(mListeners)) {
                l.onFront();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps an activity started before the hook from driving the count
        // below zero when it stops.
        if (mStarted > 0 && --mStarted == 0) {
            for (OnAppStatusListener l : new ArrayList<>(mListeners)) {
                l.onBack();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
