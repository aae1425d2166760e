package tb.mtguiengine.mtgui.utils;

import android.util.Log;

/**
 * The meeting module's log, to logcat under the tag "MtgUI".
 */
public final class TRCLOG {
    private static final String TAG = "MtgUI";

    private TRCLOG() {
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
