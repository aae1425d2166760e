// Stand-in for HelloDaemon (not served), which keeps a worker service alive: initialize starts the
// service and has AlarmManager start it again every wake-up interval (startService leaves a
// running service as it is).
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class DaemonEnv {
    static Context context;
    static Class<? extends Service> serviceClass;
    static int wakeUpInterval;

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends Service> service, int wakeUpIntervalMs) {
        context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        serviceClass = service;
        wakeUpInterval = Math.max(60000, wakeUpIntervalMs);
        Intent intent = new Intent(context, serviceClass);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // not allowed to start a service now (e.g. from the background): the alarm retries
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            PendingIntent wakeUp = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + wakeUpInterval, wakeUpInterval, wakeUp);
        }
    }
}
