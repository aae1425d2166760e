package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

/**
 * Meeting tips: toasts shown near the top of the meeting screen (higher in landscape), or
 * centred.
 */
public final class MtgUICustomToastUtils {
    private static int sOrientation = 1;
    private static Toast sLastToast;

    private MtgUICustomToastUtils() {
    }

    public static void setOrientation(Context context, int orientation) {
        sOrientation = orientation;
    }

    public static void showCustomTips(Context context, int resId) {
        showCustomTips(context, context.getString(resId));
    }

    public static void showCustomTips(Context context, String msg) {
        showCustomTips(context, msg, true);
    }

    /** shortTime false shows the tip for the long duration. */
    public static void showCustomTips(Context context, String msg, boolean shortTime) {
        show(context, msg, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, Gravity.TOP);
    }

    public static void showLongCustomTips(Context context, String msg) {
        showCustomTips(context, msg, false);
    }

    public static void showCenterToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void show(Context context, String msg, int duration, int gravity) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        int y = gravity == Gravity.TOP ? (sOrientation == 2 ? 40 : 120) : 0;
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, y);
        toast.show();
        sLastToast = toast;
    }

    /** A tap on the meeting screen dismisses the tip shown last; true when one was showing. */
    public static boolean checkISClickedSingleTopClickableToast(MotionEvent event) {
        if (sLastToast == null) {
            return false;
        }
        sLastToast.cancel();
        sLastToast = null;
        return true;
    }
}
