package com.dorraria.base.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import tb.base.event.EventReporter;
import tb.base.utils.ForegroundUtils;

/**
 * 应用的基本拓展Activity。
 */
public class BaseActivity extends Activity {
    // 应用是否在后台
    protected boolean inBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under the runtime class name, the same key onDestroy removes, so each
        // subclass gets its own entry.
        ActivityRegistry.getInstance().register(this.getClass().getName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().unregister(this.getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check is for the whole application, not this activity. An app not yet counted as
        // foreground at start is coming back from the background: the flag and hook turn false.
        if (!ForegroundUtils.isForeground(getApplication())) {
            EventReporter.getInstance().report(21, 2);
            inBackground = false;
            onAppBackgroundStateChange(inBackground);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This mirrors onStart. An app no longer counted as foreground at stop has gone to the
        // background: the flag and hook turn true.
        if (!ForegroundUtils.isForeground(getApplication())) {
            EventReporter.getInstance().report(21, 1, this.getClass());
            inBackground = true;
            onAppBackgroundStateChange(inBackground);
        }
    }

    /**
     * 当应用切换前后台时，该方法会调用
     * 子界面可重载，响应切前后台事件。
     *
     * @param inBackground 当前应用是否在后台
     */
    public void onAppBackgroundStateChange(boolean inBackground) {
    }

    /**
     * 当网络状态发生变化时，该方法会调用
     *
     * @param connected 网络连接状态
     */
    public void onNetWorkChanged(boolean connected) {
    }

}
