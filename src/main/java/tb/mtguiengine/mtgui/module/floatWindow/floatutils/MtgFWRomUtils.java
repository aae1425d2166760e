package tb.mtguiengine.mtgui.module.floatWindow.floatutils;

import android.os.Build;

/**
 * Phone makers whose overlay (float window) permission screens differ from stock Android.
 */
public final class MtgFWRomUtils {
    private MtgFWRomUtils() {
    }

    private static boolean isBrand(String brand) {
        return brand.equalsIgnoreCase(Build.MANUFACTURER) || brand.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean checkIsVivoRom() {
        return isBrand("vivo");
    }

    /** vivo before Android 6, whose overlay permission is in its own security app. */
    public static boolean checkIsLowVerVivoRom() {
        return checkIsVivoRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** OPPO before Android 6. */
    public static boolean checkIsLowVerOppoRom() {
        return isBrand("oppo") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** OPPO on Android 5.x-6.x (ColorOS 2-3). */
    public static boolean checkIsVerOppoRom5_6() {
        return isBrand("oppo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }
}
