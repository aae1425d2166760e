/*
 * Decides foreground by finding the running-process entry whose name equals the package name. That
 * entry's importance must be exactly foreground. A null process list, or no matching entry, gives
 * false.
 */
package tb.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

/** Whether this application's process is the one in the foreground. */
public class ForegroundUtils {
    public static boolean isForeground(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(application.getPackageName())) {
                // The first matching entry decides; visible or service importance counts as not
                // foreground.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
