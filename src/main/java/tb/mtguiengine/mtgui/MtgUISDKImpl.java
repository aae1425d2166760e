/*
 * Implements the facade as one instance created up front. Its only state is the application
 * context and the engine main module. initUISDK keeps the module only when its initialize returns
 * 0, so a non-null module means initialized. setOption, joinMeeting and leaveMeeting return 1
 * while it is null, and setMeetingListener then does nothing. joinMeeting does not call the
 * engine: it packs the join parameters into an intent and starts MtgUIMeetingActivity.
 */
package tb.mtguiengine.mtgui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.module.IMtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;

public final class MtgUISDKImpl extends MtgUISDK {
    static final MtgUISDKImpl sInstance = new MtgUISDKImpl();
    private Context mContext;
    private IMtgUIEngineMainModule mEngineMainModule;

    private MtgUISDKImpl() {
    }

    /** The session module while initialised, else null. */
    public IMtgUIEngineMainModule getEngineMainModule() {
        return mEngineMainModule;
    }

    @Override
    public int initUISDK(Context context, String siteKey) {
        // A second init while already initialized returns 8 and leaves the current module as it
        // is; unInitUISDK must run first to initialize again.
        if (mEngineMainModule != null) {
            return 8;
        }
        mContext = context.getApplicationContext();
        MtgUIEngineMainModule module = new MtgUIEngineMainModule();
        int ret = module.initialize(mContext, siteKey);
        // On failure the new module is dropped and mEngineMainModule stays null, so later calls
        // keep returning 1.
        if (ret != 0) {
            return ret;
        }
        mEngineMainModule = module;
        return 0;
    }

    @Override
    public void unInitUISDK() {
        if (mEngineMainModule != null) {
            mEngineMainModule.setMeetingListener(null);
            mEngineMainModule.unInitialize();
            mEngineMainModule = null;
        }
    }

    @Override
    public int setOption(int optionId, Object optionValue) {
        return mEngineMainModule == null ? 1 : mEngineMainModule.setOption(optionId, optionValue);
    }

    @Override
    public void setMeetingListener(IMtgUIMeetingListener listener) {
        // Calls before a successful initUISDK are dropped, so the listener has to be set after
        // init, and again after each re-init.
        if (mEngineMainModule != null) {
            mEngineMainModule.setMeetingListener(listener);
        }
    }

    @Override
    public int joinMeeting(String meetingConfig, String userName, String displayName, long meetingId, String meetingPwd, String option) {
        if (mEngineMainModule == null) {
            return 1;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("joinConf", true);
        bundle.putString("meetingConfig", meetingConfig);
        bundle.putString("userName", userName);
        bundle.putString("displayName", displayName);
        bundle.putLong("meetingID", meetingId);
        bundle.putString("meetingPwd", meetingPwd);
        bundle.putString("option", option);
        Intent intent = new Intent(mContext, MtgUIMeetingActivity.class);
        // mContext is the application context, not an activity, and starting an activity from it
        // without FLAG_ACTIVITY_NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        return 0;
    }

    @Override
    public int leaveMeeting() {
        return mEngineMainModule == null ? 1 : mEngineMainModule.leaveMeeting();
    }
}
