/*
 * Builds intents for several device makers' own permission screens and for the system app-details
 * page. All of them are started for a result with the caller's request code, so the activity's
 * onActivityResult hears when the user returns. The maker screens go through open(), which falls
 * back to the app-details page when no such screen exists or launching it is refused.
 */
package tb.mtguiengine.mtgui.view.whiteboard.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the screen where the user grants this app's permissions: the maker's permission manager
 * where there is one, else the app's system settings.
 */
public final class SccPageIntentUtils {
    private SccPageIntentUtils() {
    }

    private static void open(Activity activity, int requestCode, Intent intent) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            goAppSettingActivity(activity, requestCode);
        }
    }

    private static Intent component(String pkg, String cls) {
        // Sets an explicit component plus an empty packageName extra. Callers then add the real
        // package name; putting the same key again replaces the empty value.
        return new Intent().setComponent(new ComponentName(pkg, cls)).putExtra("packageName", "");
    }

    public static void goXiaoMiManager(Activity activity, int requestCode) {
        // This one is action-based rather than component-based, with the package under the
        // extra_pkgname key.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.getPackageName());
        open(activity, requestCode, intent);
    }

    public static void goMeizuManager(Activity activity, int requestCode) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", activity.getPackageName());
        open(activity, requestCode, intent);
    }

    public static void goHuaWeiManager(Activity activity, int requestCode) {
        open(activity, requestCode, component("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity").putExtra("packageName", activity.getPackageName()));
    }

    public static void goOppoManager(Activity activity, int requestCode) {
        open(activity, requestCode, component("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity").putExtra("packageName", activity.getPackageName()));
    }

    public static void goVivoManager(Activity activity, int requestCode) {
        // Here the package goes under the lowercase packagename key, so the empty packageName from
        // component() is sent alongside it.
        open(activity, requestCode, component("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity").putExtra("packagename", activity.getPackageName()));
    }

    public static void goAppSettingActivity(Activity activity, int requestCode) {
        // A package: URI built from this app's package name opens the app's details page in system
        // settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
