package tb.mtgengine.mtg.util;

import android.util.Log;

/**
 * Stand-in for the native meeting engine's logger: writes to logcat under the tag "MTG".
 */
public final class MTGLOG {
    private MTGLOG() {
    }

    public static void info(String msg) {
        Log.i("MTG", msg);
    }

    public static void error(String msg) {
        Log.e("MTG", msg);
    }
}
