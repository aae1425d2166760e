package com.bellelin.imm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellelin.basdk.service.BAMainService;

/**
 * The worker DaemonEnv keeps alive: each start makes sure the SDK's message service runs.
 */
public class BAService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, BAMainService.class));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
