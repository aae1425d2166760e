/*
 * Builds the meeting "More" popup menu. Each entry click is forwarded as a numeric code to an
 * IMtgUIViewClickListener, except the camera switch and the hand-up toggle, which also act on the
 * engine and control kit directly. Visibility and enabled state come from control-kit params, the
 * token and engine/live managers, and are refreshed by the public on* and set* callbacks. Several
 * callbacks first cache their value in a field and only touch widgets once createView has run.
 * That way createView and onShow can apply state that arrived before the view existed or while it
 * was hidden.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.MtgLiveMgr;
import tb.mtguiengine.mtgui.utils.MtgUIScreenUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

public class MtgUIMeetingMoreView extends MtgUIBasePopupContent implements View.OnClickListener {
    private View mLlShare;
    private View mLlInformation;
    private View mLlBeHost;
    private View mIvBeHost;
    private View mllViewSwitch;
    private View mllCameraSwitch;
    private View mllMini;
    private View mllSetting;
    private ImageView mIvCameraSwitch;
    private TextView mTvCameraSwitch;
    private ImageView mIvViewSwitch;
    private TextView mTvBeHost;
    private TextView mTvPureAudio;
    private TextView mTvHandUp;
    private ImageView mIvHandUp;
    /**
     * Toggled only by clicks on the pure-audio entry and reset by onExitPureAudioMode; it drives
     * that entry's label and colour.
     */
    private boolean mIsPureAudioMode = false;
    /**
     * Last status passed to onLocalVideoStatus, kept so createView can apply it if the status
     * arrived before the view was built; only the value 3 enables the camera-switch entry.
     */
    private int mLocalVideoStatus;
    private View mLineHorizontal_1;
    private View mLineHorizontal_2;
    private View mLineHorizontal_3;
    private View mLineHorizontal_4;
    private View mLineHorizontal_12;
    private View mLineHorizontal_14;
    /**
     * Starts true, so the first click on the view-switch entry sends false and shows the vertical
     * icon.
     */
    private boolean mbIsShowVideoListHorizontalLeft = true;
    private View mllPureAudioMode;
    private View mllHandUpSwitch;
    private View mllVirtualBackground;

    /**
     * Shared between the toggle click, setHandUpPermisson and setHandUpSwitch; it decides both the
     * icon/label and whether global permission 128 is added or removed.
     */
    private boolean mbIsAllowHandUp = false;//允许举手
    /**
     * True when onModifyGroupState received 1; while true the be-host entry stays disabled even
     * for a non-host.
     */
    private boolean mRoomsOpening = false;

    public void setOnViewClickListener(IMtgUIViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    private IMtgUIViewClickListener mViewClickListener;

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false; the caller of createView is expected to attach the
        // returned view.
        View v = LayoutInflater.from(context).inflate(R.layout.view_meeting_more, parent, false);
        String meetingShare;
        boolean isZh = MtgUIScreenUtils.isLocalLanguageZh(context);
        // On a Chinese locale the share string is a format filled with the meeting name; otherwise
        // it is used as is, without formatting.
        if (isZh) {
            meetingShare = String.format(context.getResources().getString(R.string.mtgui_meeting_more_share), context.getResources().getString(R.string.mtgui_public_meeting_name));
        } else {
            meetingShare = context.getResources().getString(R.string.mtgui_meeting_more_share);
        }
        String meetingInformation = String.format(context.getResources().getString(R.string.mtgui_meeting_more_information), context.getResources().getString(R.string.mtgui_public_meeting_name));
        ((TextView) v.findViewById(R.id.tv_name_invite)).setText(meetingShare);
        ((TextView) v.findViewById(R.id.tv_name_info)).setText(meetingInformation);
        mLlBeHost = v.findViewById(R.id.ll_meeting_more_be_host);
        mIvBeHost = v.findViewById(R.id.iv_meeting_more_be_host);
        mTvBeHost = v.findViewById(R.id.tv_meeting_more_be_host);
        mTvPureAudio = v.findViewById(R.id.tv_name_enter_pure_audio_mode);
        mTvHandUp = v.findViewById(R.id.tv_name_hand_up);
        mIvHandUp = v.findViewById(R.id.iv_hand_up);
        mllHandUpSwitch = v.findViewById(R.id.ll_meeting_more_hand_up_switch);
        mLlShare = v.findViewById(R.id.ll_meeting_more_share);
        mLlInformation = v.findViewById(R.id.ll_meeting_more_information);
        mllSetting = v.findViewById(R.id.ll_meeting_more_setting);

        mllViewSwitch = v.findViewById(R.id.ll_meeting_more_switch_view_mode);
        mllPureAudioMode = v.findViewById(R.id.ll_meeting_more_enter_pure_audio_mode);
        mllCameraSwitch = v.findViewById(R.id.ll_meeting_more_switch_camera_mode);
        // Disabled by default; the mLocalVideoStatus check below sets the final state.
        mllCameraSwitch.setEnabled(false);
        mllMini = v.findViewById(R.id.ll_meeting_more_mini);

        mIvCameraSwitch = v.findViewById(R.id.iv_switch_camera_mode);
        mTvCameraSwitch = v.findViewById(R.id.tv_name_switch_camera_mode);
        mIvViewSwitch = v.findViewById(R.id.iv_meeting_more_switch_view_mode);

        mllVirtualBackground = v.findViewById(R.id.ll_meeting_more_virtual_background);
        mLineHorizontal_1 = v.findViewById(R.id.v_meeting_more_line_horizontal_1);
        mLineHorizontal_2 = v.findViewById(R.id.v_meeting_more_line_horizontal_2);
        mLineHorizontal_12 = v.findViewById(R.id.v_meeting_more_line_horizontal_12);
        mLineHorizontal_3 = v.findViewById(R.id.v_meeting_more_line_horizontal_3);
        mLineHorizontal_4 = v.findViewById(R.id.v_meeting_more_line_horizontal_4);
        mLineHorizontal_14 = v.findViewById(R.id.v_meeting_more_line_horizontal_14);

        mllVirtualBackground.setOnClickListener(this);
        mLlBeHost.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
        mLlInformation.setOnClickListener(this);
        mllSetting.setOnClickListener(this);
        mllCameraSwitch.setOnClickListener(this);
        mllPureAudioMode.setOnClickListener(this);
        mllViewSwitch.setOnClickListener(this);
        mllMini.setOnClickListener(this);
        mllHandUpSwitch.setOnClickListener(this);
        // Must run after mLineHorizontal_3 and mllPureAudioMode are looked up above, since it
        // changes both of them.
        _checkPureAudioButtonEnable();

        mTvBeHost.setText(String.format(mContext.getString(R.string.mtgui_meeting_more_be_host), mContext.getString(R.string.mtgui_public_meeting_host_name)));
        // Each hidden entry below also hides its divider line; the info and be-host entries both
        // hide mLineHorizontal_2, so either flag being false removes it.
        boolean showMeetingInfo = mMtgControlKit.findParamBool("showMeetingInfo", false);
        boolean reqHost = mMtgControlKit.findParamBool("reqHost", false);
        boolean showMeetingShare = MtgEngineMgr.getInstance().getMtgToken().isShowMeetingShare();
        if (!MtgEngineMgr.getInstance().getMtgToken().isOpenVirtualBackground()) {
            mllVirtualBackground.setVisibility(View.GONE);
            mLineHorizontal_14.setVisibility(View.GONE);
        }
        if (!showMeetingShare) {
            mLlShare.setVisibility(View.GONE);
            mLineHorizontal_1.setVisibility(View.GONE);
        }
        if (!showMeetingInfo) {
            mLlInformation.setVisibility(View.GONE);
            mLineHorizontal_2.setVisibility(View.GONE);
        }
        if (!reqHost) {
            mLlBeHost.setVisibility(View.GONE);
            mLineHorizontal_2.setVisibility(View.GONE);
        }
        // Applies an orientation that setOrientation may have stored before the view existed;
        // portrait hides the view-switch entry.
        if (mOrientation) {
            mllViewSwitch.setVisibility(View.GONE);
            mLineHorizontal_12.setVisibility(View.GONE);
        } else {
            mllViewSwitch.setVisibility(View.VISIBLE);
            mLineHorizontal_12.setVisibility(View.VISIBLE);
        }
        // Same mapping as onLocalVideoStatus: status 3 gives an enabled entry, the "yes" icon and
        // white text; any other value gives a disabled entry, the "no" icon and 20%-opaque text.
        if (mLocalVideoStatus == 3) {
            mllCameraSwitch.setEnabled(true);
            mIvCameraSwitch.setImageResource(R.drawable.mtgui_meeting_switch_camera_yes_icon);
            mTvCameraSwitch.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            mllCameraSwitch.setEnabled(false);
            mIvCameraSwitch.setImageResource(R.drawable.mtgui_meeting_switch_camera_no_icon);
            mTvCameraSwitch.setTextColor(mContext.getResources().getColor(R.color.mtgui_20percent_opaque_white));
        }
        return v;
    }

    /**
     * Hides the pure-audio entry and its divider when any of four conditions holds, and shows both
     * otherwise. Returns early if the view has not been created yet, because the widgets are still
     * null.
     */
    private void _checkPureAudioButtonEnable() {
        if (mllPureAudioMode == null) {
            return;
        }
        //大流在推流、自己在共享屏幕、自己是主持人或主讲人时 屏蔽纯音频按钮
        if (MtgLiveMgr.getInstance().isLocalVideoInLiveStream("video-default") ||
                MtgEngineMgr.getInstance().isSelfStartScreener() ||
                MtgEngineMgr.getInstance().isSelfHost() ||
                MtgEngineMgr.getInstance().isSelfPresenter()) {
            mLineHorizontal_3.setVisibility(View.GONE);
            mllPureAudioMode.setVisibility(View.GONE);
        } else {
            mLineHorizontal_3.setVisibility(View.VISIBLE);
            mllPureAudioMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is not read; visibility is recomputed from the managers' current state.
     */
    public void setScreenShareStatus(boolean sharing) {
        _checkPureAudioButtonEnable();
    }

    public void onEventBusOnLiveTranscoding() {
        _checkPureAudioButtonEnable();
    }

    private boolean mOrientation;

    @Override
    public void setOrientation(int orientation) {
        // Stored before the null check so that a later createView can use it.
        mOrientation = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (mllViewSwitch == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mllViewSwitch.setVisibility(View.GONE);
            mLineHorizontal_12.setVisibility(View.GONE);
        } else {
            mllViewSwitch.setVisibility(View.VISIBLE);
            mLineHorizontal_12.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cached first for the same reason, with mIvCameraSwitch being null meaning the view is not
     * built yet.
     */
    public void onLocalVideoStatus(int status) {
        mLocalVideoStatus = status;
        if (mIvCameraSwitch == null) {
            return;
        }
        if (status == 3) {
            mllCameraSwitch.setEnabled(true);
            mIvCameraSwitch.setImageResource(R.drawable.mtgui_meeting_switch_camera_yes_icon);
            mTvCameraSwitch.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            mllCameraSwitch.setEnabled(false);
            mIvCameraSwitch.setImageResource(R.drawable.mtgui_meeting_switch_camera_no_icon);
            mTvCameraSwitch.setTextColor(mContext.getResources().getColor(R.color.mtgui_20percent_opaque_white));
        }
    }

    @Override
    public void onShow() {
        // Re-syncs the be-host and hand-up widgets each time the popup is shown, which covers host
        // changes skipped by onModifyHost while hidden.
        _updateUI();
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    /**
     * Dispatches on the clicked view's id. Most entries only pass a code to the listener and do
     * nothing when no listener is set. The view-switch and hand-up toggles change their local
     * state and icons even without a listener.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_meeting_more_be_host) {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(7, null);
            }
        } else if (view.getId() == R.id.ll_meeting_more_share) {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(8, null);
            }
        } else if (view.getId() == R.id.ll_meeting_more_information) {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(6, null);
            }
        } else if (view.getId() == R.id.ll_meeting_more_setting) {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(1, null);
            }
        } else if (view.getId() == R.id.ll_meeting_more_mini) {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(13, null);
            }
        } else if (view.getId() == R.id.ll_meeting_more_switch_view_mode) {
            // Flips first, then sends the new value. For example, starting from true the first
            // click shows the vertical icon and passes false with code 10.
            mbIsShowVideoListHorizontalLeft = !mbIsShowVideoListHorizontalLeft;
            if (mbIsShowVideoListHorizontalLeft) {
                mIvViewSwitch.setImageResource(R.drawable.mtgui_meeting_switch_view_horizontal);
            } else {
                mIvViewSwitch.setImageResource(R.drawable.mtgui_meeting_switch_view_vertical);
            }
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(10, mbIsShowVideoListHorizontalLeft);
            }
        } else if (view.getId() == R.id.ll_meeting_more_switch_camera_mode) {
            // The engine switches the video device directly, before the listener is told with code
            // 17.
            MtgEngine.shareInstance().switchVideoDevice();
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(17, null);
            }
        } else if (view.getId() == R.id.ll_meeting_more_enter_pure_audio_mode) {
            // The flag flips only when a listener exists, so without one the label and colour stay
            // in step with the unchanged state.
            if (mViewClickListener != null) {
                mIsPureAudioMode = !mIsPureAudioMode;
                mViewClickListener.onToolBarAndMoreViewClick(19, mIsPureAudioMode);
                mTvPureAudio.setText(mContext.getResources().getString(mIsPureAudioMode ?
                        R.string.mtgui_meeting_more_exit_pure_audio_mode : R.string.mtgui_meeting_more_enter_pure_audio_mode));
                mTvPureAudio.setTextColor(mContext.getResources().getColor(mIsPureAudioMode ?
                        R.color.colorRedPureAudio : R.color.white));
            }

        } else if (view.getId() == R.id.ll_meeting_more_hand_up_switch) {
            // Updates the icon and label first, then adds permission 128 when now allowed or
            // removes it when not.
            mbIsAllowHandUp = !mbIsAllowHandUp;
            setHandUpSwitch();
            if (mbIsAllowHandUp) {
                mMtgControlKit.addGlobalPermission(128, true);
            } else {
                mMtgControlKit.removeGlobalPermission(128, true);
            }
        } else if (view.getId() == R.id.ll_meeting_more_virtual_background) {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(20, null);
            }
        }
    }

    /**
     * With hand-up allowed it shows the no-hand-up icon and string, otherwise the allow icon and
     * string. Skipped before the view exists.
     */
    private void setHandUpSwitch() {
        if (mTvHandUp == null || mIvHandUp == null) {
            return;
        }
        if (mbIsAllowHandUp) {
            mIvHandUp.setImageResource(R.drawable.mtgui_meeting_no_hand_up);
        } else {
            mIvHandUp.setImageResource(R.drawable.mtgui_meeting_allow_hand_up);
        }
        mTvHandUp.setText(mContext.getResources().getString(mbIsAllowHandUp ?
                R.string.mtgui_meeting_more_no_hand_up : R.string.mtgui_meeting_more_allow_hand_up));
    }

    /**
     * While hidden the update is skipped; onShow calls _updateUI, which performs it later. The
     * pure-audio check is skipped too, and is redone by later callbacks or a new createView.
     */
    public void onModifyHost(int oldHost, int newHost) {
        if (isHidden()) {
            return;
        }
        _updateBeHost(mMtgControlKit.isSelfHost(), mRoomsOpening);
        _checkPureAudioButtonEnable();
    }

    public void onModifyPresenter(int oldPresenter, int newPresenter) {
        _checkPureAudioButtonEnable();
    }

    /**
     * Needs createView to have run, since mTvPureAudio is used without a null check; it only
     * resets the local flag and label and does not notify the listener.
     */
    public void onExitPureAudioMode() {
        mIsPureAudioMode = false;
        mTvPureAudio.setText(mContext.getResources().getString(R.string.mtgui_meeting_more_enter_pure_audio_mode));
        mTvPureAudio.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Uses the cached mRoomsOpening, so a group state received earlier still disables be-host on
     * show.
     */
    private void _updateUI() {
        _updateBeHost(mMtgControlKit.isSelfHost(), mRoomsOpening);
    }

    /**
     * The be-host entry is disabled with dimmed text when the user is already host or rooms are
     * opening. For example, a non-host with rooms open (false, true) still sees it disabled, and
     * only (false, false) enables it.
     */
    private void _updateBeHost(boolean isSelfHost, boolean isRoomsOpening) {
        _updateVisibleHandUpView(isSelfHost);
        setHandUpSwitch();

        if (isSelfHost || isRoomsOpening) {
            mLlBeHost.setEnabled(false);
            mIvBeHost.setEnabled(false);
            mTvBeHost.setTextColor(mContext.getResources().getColor(R.color.mtgui_20percent_opaque_white));
        } else {
            mLlBeHost.setEnabled(true);
            mIvBeHost.setEnabled(true);
            mTvBeHost.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    //主持人打开举手
    private void _updateVisibleHandUpView(boolean isSelfHost) {
        // Only a host sees the hand-up toggle and its divider, so setHandUpSwitch refreshes are
        // visible only to hosts.
        if (isSelfHost) {
            mllHandUpSwitch.setVisibility(View.VISIBLE);
            mLineHorizontal_4.setVisibility(View.VISIBLE);
        } else {
            mllHandUpSwitch.setVisibility(View.GONE);
            mLineHorizontal_4.setVisibility(View.GONE);
        }
    }

    /**
     * 设置举手权限
     */
    public void setHandUpPermisson(boolean bIsAllowHandUp) {
        // The value is always stored, but widgets are refreshed only for a host; for others,
        // _updateBeHost applies it later through setHandUpSwitch.
        mbIsAllowHandUp = bIsAllowHandUp;
        if (MtgEngineMgr.getInstance().isSelfHost()) {
            setHandUpSwitch();
        }
    }

    /**
     * 0,未开启 1，开启
     */
    public void onModifyGroupState(int groupState) {
        // Cached before the mTvHandUp check so onShow can use it if the view is not created yet.
        // Any value other than 1 counts as not opening.
        mRoomsOpening = groupState == 1;
        if (mTvHandUp == null) {
            return;
        }
        // Host status here comes from MtgEngineMgr, while _updateUI and onModifyHost read it from
        // mMtgControlKit.
        _updateBeHost(MtgEngineMgr.getInstance().isSelfHost(), groupState == 1);
    }
}
