/*
 * Runs the local screen share and an on-screen whiteboard for the meeting. Both are gated by
 * allowed(), which passes the host or a user whose permission mask has the matching bit.
 * notifyButtons pushes that result to the registered button listeners when the meeting is ready
 * and when the host or permissions change. Starting or stopping either one updates MtgEngineMgr's
 * share or board record and posts EventBusTypeOnUpdateScreenShotState. Leaving or losing the
 * connection stops an own share and drops the board. The gesture and touch hooks consume no event.
 */
package tb.mtguiengine.mtgui.module.ant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.MtgScreenShareKit;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusTypeOnUpdateScreenShotState;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.ant.screenshare.IMtgUIScreenShareModuleKit;
import tb.mtguiengine.mtgui.module.ant.whiteboard.IMtgUIWhiteBoardModuleKit;
import tb.mtguiengine.mtgui.module.meetingui.MtgGesture;
import tb.mtguiengine.mtgui.module.meetingui.MtgMeetingUIModule;
import tb.mtguiengine.mtgui.module.video.MtgUIDataInfo;

/**
 * Annotation and sharing: the local screen share (after the system's capture consent) and the
 * whiteboard, each allowed to the host or to users with its permission (0x10 screen share, 0x8
 * whiteboard).
 */
public class MtgUIAntModuleKitImpl implements IMtgUIWhiteBoardModuleKit, IMtgUIScreenShareModuleKit,
        MtgGesture.MtgGestureListener, MtgMeetingUIModule.ITouchEventListener {
    /**
     * Request code of the capture consent screen; onActivityResult acts only on results that carry
     * this code.
     */
    static final int REQUEST_SCREEN_CAPTURE = 0x5C;
    private Context mContext;
    private MtgUIEngineMainModule.IMtgUIChangeListener mUIChangeListener;
    private IMtgUIWhiteBoardModuleKit.IMtgUICreateWbBtnStatusListener mWbListener;
    private IMtgUIScreenShareModuleKit.IMtgUICreateScreenShareBtnStatusListener mShareListener;
    private FrameLayout mWhiteBoard;
    /**
     * Counter shared by shares and boards; each successful start pre-increments it, so a first
     * share followed by a board gets ids 1 and 2. No code here resets it.
     */
    private long mDocId;

    public void initModule(Context context) {
        mContext = context;
    }

    /**
     * Drops any open whiteboard before forgetting the change listener, which is where the board
     * and the share get their activity.
     */
    public void unInitModule() {
        removeWhiteBoard();
        mUIChangeListener = null;
    }

    public void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener listener) {
        mUIChangeListener = listener;
    }

    public void notifyCreateWbBtnStatus(IMtgUIWhiteBoardModuleKit.IMtgUICreateWbBtnStatusListener listener) {
        mWbListener = listener;
    }

    public void notifyCreateScreenShareBtnStatus(IMtgUIScreenShareModuleKit.IMtgUICreateScreenShareBtnStatusListener listener) {
        mShareListener = listener;
    }

    /**
     * True for the host whatever the mask; otherwise tests one bit of the own permission. For
     * example, mask 0x18 passes both 0x8 and 0x10, while mask 0x8 fails 0x10.
     */
    private boolean allowed(int bit) {
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        return mgr.isSelfHost() || (mgr.selfUserInfo().permission & bit) != 0;
    }

    /**
     * Each listener gets the same flag for enabled and for shown, so a button without permission
     * is both disabled and hidden.
     */
    private void notifyButtons() {
        if (mWbListener != null) {
            mWbListener.onShareWhiteBtnStatus(allowed(8), allowed(8));
        }
        if (mShareListener != null) {
            mShareListener.onScreenShareBtnStatus(allowed(0x10), allowed(0x10));
        }
    }

    @Override
    public void startScreenShare() {
        // The consent screen needs an activity; with no listener or no activity nothing happens.
        Activity activity = mUIChangeListener == null ? null : mUIChangeListener.getActivity();
        // Also does nothing without the screen-share bit, or when this user is already the
        // screener, so a second tap does not reopen consent.
        if (activity == null || !allowed(0x10) || MtgEngineMgr.getInstance().isSelfStartScreener()) {
            return;
        }
        MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent result goes back to the activity, so the share starts only if the activity
        // passes that result on to onActivityResult.
        activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A denied consent or any other request code leaves everything unchanged.
        if (requestCode != REQUEST_SCREEN_CAPTURE || resultCode != Activity.RESULT_OK) {
            return;
        }
        MtgScreenShareKit kit = MtgEngineMgr.getInstance().mtgScreenShareKit();
        // A nonzero return from the kit means the share did not start; no record, event or
        // callback follows.
        if (kit.startScreenShare(data) != 0) {
            return;
        }
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        // Records self as the screener with a new document id and the start time in whole seconds;
        // for example, 12,345 ms becomes 12.
        mgr.modifyScreenShareInfo(true, mgr.selfUid(), ++mDocId, System.currentTimeMillis() / 1000);
        // Posted after the record changes so that subscribers read the new share state.
        EventBus.getDefault().post(new EventBusTypeOnUpdateScreenShotState());
        if (mShareListener != null) {
            mShareListener.onScreenShareStart();
        }
    }

    @Override
    public void stopScreenShare() {
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        // Only the user who started the share can stop it; any other call is ignored, so repeated
        // stops do nothing.
        if (!mgr.isSelfStartScreener()) {
            return;
        }
        mgr.mtgScreenShareKit().stopScreenShare();
        // Clears the share record to no owner, doc 0 and time 0.
        mgr.modifyScreenShareInfo(false, 0, 0, 0);
        EventBus.getDefault().post(new EventBusTypeOnUpdateScreenShotState());
        if (mShareListener != null) {
            mShareListener.onScreenShareStop();
        }
    }

    @Override
    public void showWhiteBoard() {
        Activity activity = mUIChangeListener == null ? null : mUIChangeListener.getActivity();
        // At most one board exists; a call while one shows, or without the whiteboard bit, does
        // nothing.
        if (activity == null || mWhiteBoard != null || !allowed(8)) {
            return;
        }
        mWhiteBoard = new FrameLayout(activity);
        mWhiteBoard.setId(R.id.mtgui_whiteboard);
        mWhiteBoard.setBackgroundColor(Color.WHITE);
        // The board's close button goes through removeWhiteBoard, the same path that leaving and
        // uninitializing use.
        Button close = new Button(activity);
        close.setText(R.string.mtgui_whiteboard_close);
        close.setOnClickListener(v -> removeWhiteBoard());
        // The board is attached next to the activity's fl_root_view container, so the activity
        // layout must contain that id.
        mWhiteBoard.addView(close);
        ((ViewGroup) activity.findViewById(R.id.fl_root_view)).addView(mWhiteBoard);
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        // Records self as the board owner with a fresh id from the shared counter.
        mgr.modifyWhiteBoardInfo(true, mgr.selfUid(), ++mDocId);
        EventBus.getDefault().post(new EventBusTypeOnUpdateScreenShotState());
        if (mWbListener != null) {
            mWbListener.onWhiteboardCreated();
        }
    }

    @Override
    public void removeWhiteBoard() {
        if (mWhiteBoard == null) {
            return;
        }
        // Detaches the board only if it is still attached; a board that has no parent is just
        // forgotten.
        if (mWhiteBoard.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWhiteBoard.getParent()).removeView(mWhiteBoard);
        }
        mWhiteBoard = null;
        // Clears the board record and notifies subscribers; the whiteboard listener gets no
        // callback on removal.
        MtgEngineMgr.getInstance().modifyWhiteBoardInfo(false, 0, 0);
        EventBus.getDefault().post(new EventBusTypeOnUpdateScreenShotState());
    }

    public void setOrientation(int orientation) {
    }

    public void onJoinMeetingSuccess(int uid, byte role, String userName, String displayName) {
    }

    /**
     * Pushes the button states when the meeting becomes ready, and again on each host or
     * permission change below.
     */
    public void onMeetingReady() {
        notifyButtons();
    }

    public void onLeaveMeeting() {
        // Stopping does nothing unless self is the screener, and removing does nothing without a
        // board, so both can run on any leave.
        stopScreenShare();
        removeWhiteBoard();
    }

    public void onDisconnect(int error) {
        // A dropped connection is handled the same as leaving.
        onLeaveMeeting();
    }

    public void onUserLeave(int uid, int reason) {
    }

    public void onModifyHost(int oldHost, int newHost) {
        notifyButtons();
    }

    public void onModifyGlobalPermission(int oldMask, int newMask) {
        notifyButtons();
    }

    public void onModifyPermission(int uid, int oldMask, int newMask, boolean notify) {
        if (MtgEngineMgr.getInstance().isSelfUid(uid)) {
            notifyButtons();
            // Losing bit 0x10 ends an own share unless self is the host; for example, newMask 0x8
            // stops the share while 0x18 keeps it.
            if ((newMask & 0x10) == 0 && !MtgEngineMgr.getInstance().isSelfHost()) {
                stopScreenShare();
            }
        }
    }

    public void onModifyMeetingAntPermission(int uid, boolean enable) {
        notifyButtons();
    }

    public void onReceiveViewChanged(MtgUIDataInfo dataInfo, boolean show) {
    }

    public void onOrderChanged(MtgUIDataInfo dataInfo) {
    }

    /**
     * Returning false leaves the event unconsumed; the gesture callbacks below likewise consume
     * nothing.
     */
    @Override
    public boolean setTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
}
