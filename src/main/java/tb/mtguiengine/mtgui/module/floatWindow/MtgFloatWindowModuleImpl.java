/*
 * Decides when the float window appears. onMeetingReady arms it, and onMeetingDisabled or
 * unInitModule disarm it and close any window. setAppEnterBackground(true) builds a new float view
 * with the user's display name and the last share state and hands it to MtgFloatWindowManager;
 * setAppEnterBackground(false) closes the window. The view reads the user, the listener and the
 * share state when it is built, so these must be set before the background call.
 */
package tb.mtguiengine.mtgui.module.floatWindow;

import android.content.Context;
import android.content.Intent;

import tb.mtguiengine.mtgui.module.floatWindow.floatutils.TBVideoFloatUtils;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.MtgUIFloatWindowView;

/**
 * Shows the float window when the app goes to the background during a ready meeting (with the
 * overlay permission) and removes it when the app comes back or the meeting ends.
 */
public class MtgFloatWindowModuleImpl implements IMtgFloatWindowModule {
    private final Context mContext;
    private MtgUIFloatWindowView.MtgFloatWindowListener mListener;
    private MtgUIFloatWindowView mView;
    private MtgUIUser mUser;
    /**
     * True only between onMeetingReady and onMeetingDisabled or unInitModule; a background entry
     * outside that span shows nothing.
     */
    private boolean mMeetingReady;
    private boolean mSharing;

    public MtgFloatWindowModuleImpl(Context context) {
        mContext = context;
    }

    @Override
    public void initModule() {
    }

    @Override
    public void unInitModule() {
        MtgFloatWindowManager.getInstance().closeFloatWindow();
        mView = null;
        mMeetingReady = false;
    }

    @Override
    public void setFloatWindowListener(MtgUIFloatWindowView.MtgFloatWindowListener listener) {
        mListener = listener;
    }

    @Override
    public void setUserInfo(MtgUIUser user) {
        mUser = user;
    }

    @Override
    public void onMeetingReady() {
        mMeetingReady = true;
    }

    @Override
    public void onMeetingDisabled() {
        mMeetingReady = false;
        MtgFloatWindowManager.getInstance().closeFloatWindow();
    }

    @Override
    public void setScreenShareStatus(boolean sharing) {
        // Kept so that a view built later starts in the right state, and pushed at once to a view
        // that already exists.
        mSharing = sharing;
        if (mView != null) {
            mView.setScreenShareStatus(sharing);
        }
    }

    @Override
    public void setAppEnterBackground(boolean background, boolean inConf) {
        if (!background) {
            // Coming back to the foreground closes the window whatever the meeting state.
            MtgFloatWindowManager.getInstance().closeFloatWindow();
            return;
        }
        // All three must hold: in a meeting, meeting ready, and overlay permission granted, which
        // checkFloatPermission always reports below Android 6.
        if (!inConf || !mMeetingReady || !TBVideoFloatUtils.getInstance().checkFloatPermission(mContext)) {
            return;
        }
        mView = new MtgUIFloatWindowView(mContext, mListener);
        // With no user set, the name is empty rather than null.
        mView.setUserName(mUser == null ? "" : mUser.displayName);
        mView.setScreenShareStatus(mSharing);
        MtgFloatWindowManager.getInstance().showFloatWindow(mView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
