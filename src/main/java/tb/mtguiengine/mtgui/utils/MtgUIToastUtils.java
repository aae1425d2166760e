/*
 * Thin wrappers over Toast.makeText that show a message for the short or long duration, always
 * against the application context.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain toasts of the meeting module.
 */
public final class MtgUIToastUtils {
    private MtgUIToastUtils() {
    }

    public static void show(Context context, String msg, int duration) {
        // The application context keeps the toast from holding on to the calling activity.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }
}
