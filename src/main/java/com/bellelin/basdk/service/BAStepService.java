package com.bellelin.basdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The step-count service that BAIMManager may bind beside the main service; the step count itself
 * is kept by BAMainService (the "step" preference), so this binds no interface.
 */
public class BAStepService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
