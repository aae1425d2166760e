/*
 * Builds two bars in code and adds them to the given FrameLayout. One is a bottom row of buttons,
 * hidden until showToolbar; the other is a top-end row holding the breakout-room buttons and a
 * network-quality label. Every bottom-row press first restarts a 5-second auto-hide and then acts.
 * Most presses become typed clicks for the listener, while switch camera, speaker and hand act on
 * the engine directly. updateButtons refreshes labels and selection from the local user's state
 * whenever a meeting event arrives. One main-thread handler runs both the auto-hide and the
 * 60-second raise-hand timeout, and destroyView cancels both.
 */
package tb.mtguiengine.mtgui.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusTypeOnRequestPermission;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

/**
 * The meeting toolbar at the bottom of the screen: microphone, camera, switch camera, speaker,
 * participants, share, chat, more and leave; raise hand for users without audio permission; the
 * breakout-room buttons while in a room. Clicks go to the listener, which hands the toolbar's own
 * part back through onViewClick.
 */
public class MtgUIToolbar {
    /** The toolbar's clicks, shows and breakout-room buttons. */
    public interface ToolbarListener extends IMtgUIViewClickListener {
        void onToolbarShow(boolean isShow);

        void clickGrouping();

        void clickReqHelp();
    }

    /**
     * The camera source id used both to close the local video and in the open-video permission
     * request.
     */
    static final String VIDEO_SOURCE = "video-default";
    /**
     * A raised hand is lowered automatically 60000 ms (one minute) after toggleHand raises it.
     */
    static final long HANDS_UP_TIMEOUT_MS = 60000;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ToolbarListener mListener;
    private MtgUIEngineMainModule.IMtgUIChangeListener mUIChangeListener;
    private LinearLayout mBar;
    private LinearLayout mGroupingBar;
    private TextView mNetwork;
    private Button mAudio;
    private Button mVideo;
    private Button mSpeaker;
    private Button mHand;
    private Button mChat;
    private MtgUIUser mUserInfo;
    /**
     * The last routing reported by onAudioRoutingChanged, or -1 before the first report. Only the
     * value 3 marks the speaker button as selected.
     */
    private int mRouting = -1;
    /**
     * Set when the raise-hand timer lowers the hand, and stays true until resetHandsUpTimeOut
     * clears it.
     */
    private boolean mHandsUpTimeOut;
    private final Runnable mAutoHide = this::hideToolbar;
    /**
     * Fires only if the hand was not toggled again in the meantime, because toggleHand cancels it
     * first; the uid is read at firing time.
     */
    private final Runnable mHandsUpTimer = () -> {
        mHandsUpTimeOut = true;
        kit().handsDown(MtgEngineMgr.getInstance().selfUid());
    };

    public MtgUIToolbar(Context context, FrameLayout root, ToolbarListener listener,
                        MtgUIEngineMainModule.IMtgUIChangeListener uiChangeListener) {
        mContext = context;
        mListener = listener;
        mUIChangeListener = uiChangeListener;
        mBar = new LinearLayout(context);
        mBar.setId(R.id.mtgui_toolbar);
        // A dark grey at alpha 0xB3, about 70% opacity.
        mBar.setBackgroundColor(Color.argb(0xB3, 0x22, 0x22, 0x22));
        mAudio = button(R.id.mtgui_toolbar_audio, R.string.mtgui_toolbar_unmute, v -> click(IMtgUIViewClickListener.TOOLBAR_AUDIO, null));
        mVideo = button(R.id.mtgui_toolbar_video, R.string.mtgui_toolbar_video_on, v -> click(IMtgUIViewClickListener.TOOLBAR_VIDEO, null));
        // Switches the camera directly on the engine, without going through the listener.
        button(R.id.mtgui_toolbar_switch_camera, R.string.mtgui_toolbar_switch_camera, v -> MtgEngine.shareInstance().switchVideoDevice());
        // From routing 3 the press turns the speakerphone off; from any other routing it turns it
        // on. The label changes only once onAudioRoutingChanged reports the new routing.
        mSpeaker = button(R.id.mtgui_toolbar_speaker, R.string.mtgui_toolbar_speaker, v ->
                MtgEngineMgr.getInstance().audioDeviceKit().setSpeakerphoneOn(mRouting != 3));
        mHand = button(R.id.mtgui_toolbar_hand, R.string.mtgui_toolbar_hand_up, v -> toggleHand());
        button(R.id.mtgui_toolbar_users, R.string.mtgui_toolbar_users, v -> click(IMtgUIViewClickListener.TOOLBAR_USERLIST, null));
        button(R.id.mtgui_toolbar_share, R.string.mtgui_toolbar_share, v -> click(IMtgUIViewClickListener.TOOLBAR_SHARE, null));
        // Opening chat resets the new-message label that setChatNewMsg put on this button.
        mChat = button(R.id.mtgui_toolbar_chat, R.string.mtgui_toolbar_chat, v -> {
            mChat.setText(R.string.mtgui_toolbar_chat);
            click(IMtgUIViewClickListener.TOOLBAR_CHAT, null);
        });
        button(R.id.mtgui_toolbar_more, R.string.mtgui_toolbar_more, v -> click(IMtgUIViewClickListener.TOOLBAR_MORE, null));
        button(R.id.mtgui_toolbar_leave, R.string.mtgui_toolbar_leave, v -> click(IMtgUIViewClickListener.TOOLBAR_Exit, null));
        // Starts hidden, so isShow() reports false until showToolbar is called.
        mBar.setVisibility(View.GONE);
        root.addView(mBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mGroupingBar = new LinearLayout(context);
        mGroupingBar.setVisibility(View.GONE);
        // The breakout-room buttons bypass button(): they do not restart the auto-hide and call
        // the listener directly.
        mGroupingBar.addView(plainButton(R.id.mtgui_toolbar_grouping, R.string.mtgui_toolbar_grouping, v -> mListener.clickGrouping()));
        mGroupingBar.addView(plainButton(R.id.mtgui_toolbar_req_help, R.string.mtgui_toolbar_req_help, v -> mListener.clickReqHelp()));
        mNetwork = new TextView(context);
        mNetwork.setTextColor(Color.WHITE);
        mNetwork.setVisibility(View.GONE);
        mGroupingBar.addView(mNetwork);
        // Pinned to the top-end corner, with visibility separate from the bottom bar's.
        root.addView(mGroupingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private Button plainButton(int id, int text, View.OnClickListener l) {
        Button b = new Button(mContext);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }

    private Button button(int id, int text, View.OnClickListener l) {
        // Every bottom-bar press keeps the bar up for another 5000 ms before running its own
        // action.
        Button b = plainButton(id, text, v -> {
            showToolbar(5000);
            l.onClick(v);
        });
        mBar.addView(b);
        return b;
    }

    /**
     * Presses are dropped while no listener is set.
     */
    private void click(int type, Object obj) {
        if (mListener != null) {
            mListener.onToolBarAndMoreViewClick(type, obj);
        }
    }

    /**
     * Looked up from the engine on every call rather than cached.
     */
    private static MtgControlKit kit() {
        return (MtgControlKit) MtgEngine.shareInstance().getInterface(5);
    }

    public void setToolbarListener(ToolbarListener listener) {
        mListener = listener;
    }

    public void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener listener) {
        mUIChangeListener = listener;
    }

    public void setUserInfo(MtgUIUser user) {
        mUserInfo = user;
        updateButtons();
    }

    /** The toolbar's part of a click: the microphone and camera buttons act here. */
    public void onViewClick(int type) {
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        MtgUser self = mgr.selfUserInfo();
        if (type == IMtgUIViewClickListener.TOOLBAR_AUDIO) {
            // An enabled microphone is closed directly. Turning it on instead posts a
            // permission-request event on EventBus rather than opening it here; the camera branch
            // below works the same way.
            if (self.isAudioEnabled()) {
                mgr.doCloseAudio();
            } else {
                EventBus.getDefault().post(new EventBusTypeOnRequestPermission(102));
            }
        } else if (type == IMtgUIViewClickListener.TOOLBAR_VIDEO) {
            if (self.hasVideoEnable()) {
                mgr.closeLocalVideoWithReason(VIDEO_SOURCE, 0);
            } else {
                EventBus.getDefault().post(new EventBusTypeOnRequestPermission(103, VIDEO_SOURCE));
            }
        }
    }

    private void toggleHand() {
        MtgUser self = MtgEngineMgr.getInstance().selfUserInfo();
        // Any pending auto-lower is cancelled first, so lowering by hand or raising again never
        // leaves an old timer to fire.
        mHandler.removeCallbacks(mHandsUpTimer);
        if (self.isHandsUp()) {
            kit().handsDown(self.uid);
        } else {
            kit().handsUp();
            mHandler.postDelayed(mHandsUpTimer, HANDS_UP_TIMEOUT_MS);
        }
    }

    public boolean isHandsUpTimeOut() {
        return mHandsUpTimeOut;
    }

    public void resetHandsUpTimeOut() {
        mHandsUpTimeOut = false;
        updateButtons();
    }

    /**
     * Rebuilds every label and selected state from the engine's current local user, so each event
     * handler below only has to call it.
     */
    private void updateButtons() {
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        MtgUser self = mgr.selfUserInfo();
        mAudio.setText(self.isAudioEnabled() ? R.string.mtgui_toolbar_mute : R.string.mtgui_toolbar_unmute);
        mAudio.setSelected(self.isAudioEnabled());
        mVideo.setText(self.hasVideoEnable() ? R.string.mtgui_toolbar_video_off : R.string.mtgui_toolbar_video_on);
        mVideo.setSelected(self.hasVideoEnable());
        mSpeaker.setSelected(mRouting == 3);
        mSpeaker.setText(mRouting == 3 ? R.string.mtgui_toolbar_speaker : R.string.mtgui_toolbar_earpiece);
        // The hand button shows only for someone who is neither the meeting controller nor already
        // holding audio permission.
        boolean canRaise = !mgr.isSelfMeetingController() && !self.hasPermissionAudio();
        mHand.setVisibility(canRaise ? View.VISIBLE : View.GONE);
        mHand.setText(self.isHandsUp() ? R.string.mtgui_toolbar_hand_down : R.string.mtgui_toolbar_hand_up);
    }

    public void showToolbar(int durationMs) {
        // Cancelling first makes repeated calls extend the time rather than stack. Two
        // showToolbar(5000) calls 3 s apart hide the bar 5 s after the second call.
        mHandler.removeCallbacks(mAutoHide);
        boolean wasShown = isShow();
        mBar.setVisibility(View.VISIBLE);
        // A duration of 0 or less keeps the bar up until hideToolbar is called.
        if (durationMs > 0) {
            mHandler.postDelayed(mAutoHide, durationMs);
        }
        // The listener hears only the change from hidden to shown, not every refresh.
        if (!wasShown && mListener != null) {
            mListener.onToolbarShow(true);
        }
    }

    public void hideToolbar() {
        mHandler.removeCallbacks(mAutoHide);
        // Hiding a bar that is already hidden does not call the listener.
        if (isShow()) {
            mBar.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onToolbarShow(false);
            }
        }
    }

    public boolean isShow() {
        return mBar != null && mBar.getVisibility() == View.VISIBLE;
    }

    public void showGrouping(boolean show) {
        // The top bar stays up while either the breakout buttons or the network label need it;
        // with show false and the label hidden, it goes.
        mGroupingBar.setVisibility(show || mNetwork.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        mGroupingBar.findViewById(R.id.mtgui_toolbar_grouping).setVisibility(show ? View.VISIBLE : View.GONE);
        mGroupingBar.findViewById(R.id.mtgui_toolbar_req_help).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void ShowNetwork(boolean show) {
        // Hiding the label leaves the top bar's own visibility as it was.
        mNetwork.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mGroupingBar.setVisibility(View.VISIBLE);
        }
    }

    public void onNetworkQuality(int up, int down) {
        // up fills the format's first placeholder and down the second.
        mNetwork.setText(mContext.getString(R.string.mtgui_toolbar_network, up, down));
    }

    public void setChatNewMsg() {
        mChat.setText(R.string.mtgui_toolbar_chat_new);
    }

    public void onJoinMeeting() {
        updateButtons();
    }

    public void onMeetingReady() {
        updateButtons();
    }

    public void onLeaveMeeting() {
        // Stops a pending auto-lower so it cannot call the engine after leaving.
        mHandler.removeCallbacks(mHandsUpTimer);
        hideToolbar();
    }

    public void onDisconnect() {
        updateButtons();
    }

    public void onAudioRoutingChanged(int routing) {
        mRouting = routing;
        updateButtons();
    }

    public void onLocalAudioStatus(int status) {
        updateButtons();
    }

    public void onLocalVideoStatus(String sourceId, int status) {
        updateButtons();
    }

    public void onModifyHost(int oldHost, int newHost) {
        updateButtons();
    }

    public void onModifyPresenter(int oldPresenter, int newPresenter) {
    }

    public void onModifyGlobalPermission(int oldMask, int newMask) {
        updateButtons();
    }

    public void videoPermissionGranted() {
        updateButtons();
    }

    public void onModifySubscribeVideo(boolean subscribe, int uid, String sourceId, String sourceName, String sourceType) {
    }

    public void onModifySubscribeAudio(boolean subscribe, int uid, String sourceId) {
    }

    public void onMtgListViewFullShow(boolean isShow, int type) {
    }

    public void onRecordVolumeIndication(int volume) {
    }

    public void setOrientation(int orientation) {
    }

    /** Volume keys while the toolbar shows keep it shown; the key is not consumed. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isShow()) {
                showToolbar(5000);
            }
        }
        // Returning false leaves the key to the rest of the chain, so the volume still changes.
        return false;
    }

    public void destroyView() {
        mHandler.removeCallbacks(mAutoHide);
        mHandler.removeCallbacks(mHandsUpTimer);
        // Each bar is removed only while it is still attached to a FrameLayout; a second call
        // finds no parent and does nothing.
        for (View v : new View[]{mBar, mGroupingBar}) {
            if (v != null && v.getParent() instanceof FrameLayout) {
                ((FrameLayout) v.getParent()).removeView(v);
            }
        }
    }
}
