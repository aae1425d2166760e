package tb.mtguiengine.mtgui.utils;

import android.util.Log;

/**
 * Log of the module's local helpers (broadcasts, float window), to logcat under "MtgUILocal".
 */
public final class LocalTRCLOG {
    private static final String TAG = "MtgUILocal";

    private LocalTRCLOG() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
