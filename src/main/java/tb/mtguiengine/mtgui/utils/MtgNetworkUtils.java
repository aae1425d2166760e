/*
 * Reports whether the device's active network is a connected cellular one, using the connectivity
 * service. A missing service, no active network, a disconnected network or any other network type
 * all give false.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class MtgNetworkUtils {
    private MtgNetworkUtils() {
    }

    /** The active network is a mobile (cellular) one. */
    public static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
