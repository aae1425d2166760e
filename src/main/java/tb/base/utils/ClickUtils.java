package tb.base.utils;

import android.os.SystemClock;

/** Tells a repeated tap within half a second from a deliberate one. */
public class ClickUtils {
    private static long lastClickTime = 0L;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0L && now - lastClickTime < 500L;
        lastClickTime = now;
        return fast;
    }
}
