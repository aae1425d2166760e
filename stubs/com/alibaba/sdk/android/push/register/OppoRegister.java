// Stand-in for the Alibaba push SDK's Oppo channel (not served): a vendor push channel that
// does not exist here, so registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
