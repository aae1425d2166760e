// Stand-in for the Alibaba push SDK's Huawei channel (not served): a vendor push channel that
// does not exist here, so registering does nothing.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
