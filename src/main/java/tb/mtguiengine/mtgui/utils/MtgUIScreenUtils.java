/*
 * Caches the display width and height in pixels from an activity's metrics for later static reads.
 * It also tells whether the configured locale's language is Chinese. Both sizes read 0 until
 * updateScreenSize runs.
 */
package tb.mtguiengine.mtgui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The meeting screen's size, updated when the activity starts and on rotation.
 */
public final class MtgUIScreenUtils {
    private static int sScreenWidth;
    private static int sScreenHeight;

    private MtgUIScreenUtils() {
    }

    public static void updateScreenSize(Activity activity) {
        // Display metrics follow the current orientation, so this must run again after rotation
        // for width and height to swap.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static boolean isLocalLanguageZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }
}
