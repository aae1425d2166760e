// Stand-in for the Alibaba push SDK's MiPush channel (not served): a vendor push channel that
// does not exist here, so registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
