package com.bellelin.imm.application;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The X5 browser core is downloaded from its vendor's servers at run time, which this host cannot
 * reach: its start reports the core not loaded at once, as a device without it does in the end.
 * The SDK's downloader thread is not started: it outlived each test, and a preference write it made
 * while the host reset between tests never finished and held up every later start.
 */
@Implements(value = QbSdk.class, isInAndroidSdk = false)
public class ShadowQbSdk {
    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
        callback.onViewInitFinished(false);
    }
}
