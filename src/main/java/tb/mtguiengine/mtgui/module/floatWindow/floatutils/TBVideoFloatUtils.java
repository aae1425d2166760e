package tb.mtguiengine.mtgui.module.floatWindow.floatutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay permission the float window needs, and leaving the meeting screen for the home
 * screen while the float window shows. The flags tell the meeting screen why it is resumed.
 */
public final class TBVideoFloatUtils {
    private static final TBVideoFloatUtils sInstance = new TBVideoFloatUtils();
    /** The system overlay-permission screen was opened from the meeting. */
    public boolean isShowOverlayPermissionPage;
    /** An audio permission request is pending from a dialog. */
    public boolean isShowAudioPermissionRequest;

    public static TBVideoFloatUtils getInstance() {
        return sInstance;
    }

    public boolean checkFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system screen where the user allows the app to draw over others. */
    public void applyPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        isShowOverlayPermissionPage = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public void intentToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }
}
