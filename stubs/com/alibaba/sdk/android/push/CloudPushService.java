// Stand-in for the Alibaba cloud push SDK (not served; its push servers cannot be reached). It
// registers this device under an id made once and kept in the SharedPreferences file
// "cloud_push"; as its servers cannot be reached, it reports the registration as failed on the
// main thread. No pushes arrive through it.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private String deviceId = "";

    public void register(Context context, final CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed("-1", "push server unreachable");
                }
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }
}
