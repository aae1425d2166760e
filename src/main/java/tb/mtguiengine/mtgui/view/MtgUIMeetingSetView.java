/*
 * Shows the meeting settings popup. It caps the selectable video profiles at the meeting's clarity
 * parameter and previews the local camera in a 16:9 frame. It keeps display preferences in shared
 * preferences and, for the host, toggles meeting-wide permissions and the meeting lock.
 * onJoinSucess should run before createView, because _initView disables radio buttons using the
 * maximum that onJoinSucess derives. onShow copies stored and cached state into the widgets,
 * onShowWithAnimationEnd starts the camera preview and onDismiss stops it. Permission and control
 * states arrive through setters, are cached in fields, and are pushed into switches with
 * setCheckedNoEvent so that the switch listeners do not send them back to the meeting.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusTypeOnRequestPermission;
import tb.mtguiengine.mtgui.model.MtgUIMeetingInfo;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.utils.MtgUIBubbleToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

public class MtgUIMeetingSetView extends MtgUIBasePopupContent {

    /**
     * Container of the local preview; its height is set to 9/16 of its width after the first
     * layout, and setOrientation checks its visibility to decide whether to notify the listener.
     */
    private FrameLayout mflVideoPreviewParent = null;
    private View mSetView;
    private RadioGroup mRgVPeSelector;
    private RadioButton mRbVpLow;
    private RadioButton mRbVpStardard;
    private RadioButton mRbVpHD720;
    private RadioButton mRbVpHD1080;
    private RadioButton mRbVpAuto;
    private View mIvMask;
    private TextView mTvPermissionStatus;
    private MtgUISwitchButton mShowNetwork;
    private MtgUISwitchButton mShowTalking;
    private LinearLayout mllCreateWhiteBoard;
    private LinearLayout mllCreateScreenShare;
    private LinearLayout mllCreateWaterMark;
    private LinearLayout mllAutoOpenVideo;
    private MtgUISwitchButton msbCreateWhiteBoard;
    private MtgUISwitchButton msbCreateScreenShare;
    private MtgUISwitchButton mShowWaterMark;
    private MtgUISwitchButton mSbAutoOpenVideo;
    /**
     * Cached states for the host-only switches, written by the public setters and copied into the
     * switches by the _update...Permission and _updateAutoOpenVideoControl methods.
     */
    boolean mCreateWhiteBoardPermisson;
    boolean mCreateScreenSharePermission;
    boolean mCreateWaterMarkPermission;
    boolean mAutoOpenVideoControl;
    private ImageView mSwitchCamera;
    /**
     * Highest profile the meeting allows, derived in onJoinSucess from the clarity width; it stays
     * 0 until then, which leaves every radio button enabled in _initView.
     */
    private int mMaxVideoProfile;
    private MtgUISwitchButton msbShowNetworkWrapMode;
    private boolean bIsLive;
    private MtgUIMeetingConfModeSetView mMtgUIMeetingConfModeSetView;
    private Context mContext;

    /**
     * Stops the camera preview when the app goes to the background and restarts it on return, but
     * only while this popup is shown, since the preview exists only between onShowWithAnimationEnd
     * and onDismiss.
     */
    public void setAppEnterBackground(boolean bAppEnterBackground){
        if(bAppEnterBackground){
            if(!isHidden()) {
                _removeVideoPreview();
            }
        } else {
            if(!isHidden()) {
                _addVideoPreview();
            }
        }
    }
    public void setMtgUIMeetingConfModeSetView(MtgUIMeetingConfModeSetView mtgUIMeetingConfModeSetView) {
        mMtgUIMeetingConfModeSetView = mtgUIMeetingConfModeSetView;
    }

    public MtgUIMeetingSetView(Context context) {
        mContext = context;
    }

    // Video profiles: 1 = low, 2 = standard, 3 = 720p, 4 = 1080p, -1 = auto
    public void onJoinSucess(){
        // The clarity value has the form width*height, for example "1280*720"; split takes a
        // regex, so the star is escaped, and only the width is matched. "1280*720" gives 3, and a
        // width not listed, such as "800", keeps the 3 assigned before the switch.
        String strClarity = mMtgControlKit.findParamString("clarity", "1920*1080");
        String clarityStr[] = strClarity.split("\\*");
        mMaxVideoProfile = 3;
        switch (clarityStr[0]) {
            case "1920":
                mMaxVideoProfile = 4;
                break;
            case "1280":
                mMaxVideoProfile = 3;
                break;
            case "640":
                mMaxVideoProfile = 2;
                break;
            case "320":
                mMaxVideoProfile = 1;
                break;
        }
        // A stored -1 means auto: the applied profile is the maximum, but capped at 3, so a
        // clarity of 1920 gives 3 and a clarity of 640 gives 2.
        int videoProfile = SharedPereferencesUtils.getVideoProfile(mContext);
        if (videoProfile == -1) {
            int defaultVideoProfile = mMaxVideoProfile != 4 ? mMaxVideoProfile : 3;
            MtgUIMeetingInfo.setVideoProfile(defaultVideoProfile);
        }else{
            // A stored explicit profile above the maximum, for example 4 when clarity is 1280 (max
            // 3), resets the preference to auto and applies the maximum. A stored profile within
            // range changes nothing here, so MtgUIMeetingInfo keeps the profile it already holds.
            if(videoProfile > mMaxVideoProfile){
                SharedPereferencesUtils.setVideoProfile(mContext, -1);
                MtgUIMeetingInfo.setVideoProfile(mMaxVideoProfile);
            }
        }
    }

    @Override
    protected View createView(Context context, ViewGroup rootView) {
        mContext = context;
        mSetView = LayoutInflater.from(context).inflate(R.layout.view_meeting_set, rootView, false);
        _initView(mSetView);
        _initListener();
        if (mMtgUIMeetingConfModeSetView != null) {
            mMtgUIMeetingConfModeSetView.initView(mSetView);
        }
        return mSetView;
    }

    private void _initView(View rootView) {
        // The lock label is the lock format string filled with the public meeting name.
        String pubName = mContext.getResources().getString(R.string.mtgui_public_meeting_name);
        String sourcePubStr = mContext.getResources().getString(R.string.mtgui_meeting_set_lock);
        String changePubMtgResult = String.format(sourcePubStr, pubName);
        TextView lockMeetingNameTv = rootView.findViewById(R.id.tv_name_lock_meeting);
        lockMeetingNameTv.setText(changePubMtgResult);
        mRgVPeSelector = rootView.findViewById(R.id.rg_meeting_set_definition_select);
        mRbVpAuto = rootView.findViewById(R.id.rb_meeting_set_definition_auto);
        mRbVpLow = rootView.findViewById(R.id.rb_meeting_set_definition_low);
        mRbVpStardard = rootView.findViewById(R.id.rb_meeting_set_definition_standard);
        mRbVpHD720 = rootView.findViewById(R.id.rb_meeting_set_definition_high);
        mRbVpHD1080 = rootView.findViewById(R.id.rb_meeting_set_definition_super);
        // Disable every profile above the maximum (cases fall through on purpose)
        switch (mMaxVideoProfile) {
            case 1:
                mRbVpStardard.setEnabled(false);
                mRbVpStardard.setTextColor(ContextCompat.getColor(mContext, R.color.mtgui_20percent_opaque_white));
            case 2:
                mRbVpHD720.setEnabled(false);
                mRbVpHD720.setTextColor(ContextCompat.getColor(mContext, R.color.mtgui_20percent_opaque_white));
            case 3:
                mRbVpHD1080.setEnabled(false);
                mRbVpHD1080.setTextColor(ContextCompat.getColor(mContext, R.color.mtgui_20percent_opaque_white));
                break;
            default:
                break;
        }
        mVideoPreview = rootView.findViewById(R.id.mtgui_local_video_preview);
        mTvPermissionStatus = rootView.findViewById(R.id.tv_meeting_set_permission_status);
        mIvMask = rootView.findViewById(R.id.iv_meeting_set_mask);
        mShowNetwork = rootView.findViewById(R.id.sb_meeting_set_show_network);
        mShowTalking = rootView.findViewById(R.id.sb_meeting_set_talking);
        mllCreateWaterMark = rootView.findViewById(R.id.ll_meeting_set_create_water_mark);
        mShowWaterMark = rootView.findViewById(R.id.sb_meeting_set_watermark);
        mllAutoOpenVideo = rootView.findViewById(R.id.ll_meeting_set_auto_open_video);
        mSbAutoOpenVideo = rootView.findViewById(R.id.sb_meeting_set_auto_open_video);
        mllCreateWhiteBoard = rootView.findViewById(R.id.ll_meeting_set_create_white_board);
        msbCreateWhiteBoard = rootView.findViewById(R.id.sb_meeting_set_create_white_board);
        msbShowNetworkWrapMode = rootView.findViewById(R.id.sb_meeting_set_show_network_wrap_mode);
        mSwitchCamera = rootView.findViewById(R.id.iv_meeting_set_switch_camera);
        mflVideoPreviewParent = rootView.findViewById(R.id.fl_meeting_set_local_video_preview);
        // The listener removes itself on its first call, because changing the layout params
        // triggers another layout pass. The height uses integer math, so a width of 1080 gives
        // 1080*9/16 = 607.
        mflVideoPreviewParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mflVideoPreviewParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = mflVideoPreviewParent.getWidth();
                ViewGroup.LayoutParams params = mflVideoPreviewParent.getLayoutParams();
                params.height = width * 9 / 16;
                mflVideoPreviewParent.setLayoutParams(params);
            }
        });

        mllCreateScreenShare = rootView.findViewById(R.id.ll_meeting_set_create_screen_share);
        msbCreateScreenShare = rootView.findViewById(R.id.sb_meeting_set_create_screen_share);
        mMeetingSetLockLL = rootView.findViewById(R.id.ll_meeting_set_lock);
        mMeetingSetLockSb = rootView.findViewById(R.id.sb_meeting_set_lock);
        // Restores a lock state that onLockMeetingStatusChanged may have recorded before the view
        // existed. It is applied before _initListener attaches mLockMeetingListener, so it sends
        // no lock or unlock command.
        mMeetingSetLockSb.setChecked(mMeetingLocked);
        mMeetingSetJoinRoomHintLL = rootView.findViewById(R.id.ll_meeting_set_join_room_hint);
        mMeetingSetJoinRoomHintSb = rootView.findViewById(R.id.sb_meeting_set_joom_room_hint);
        // The join-hint and talking-user switches are also set before their listeners are
        // attached, so restoring them does not write the preferences back.
        mMeetingSetJoinRoomHintSb.setChecked(SharedPereferencesUtils.isPlayJoinRoomHint(mContext));
        mShowTalking.setChecked(SharedPereferencesUtils.getTalkingUserShowed(mContext));
    }

    private void _initListener() {
        mTvPermissionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first video source of the local user is considered; with no sources,
                // the click does nothing.
                if(mUserInfo.getVctVideoInfo() == null || mUserInfo.getVctVideoInfo().size() <= 0 ){
                    return;
                }
                MtgUserVideo videoUser = mUserInfo.getVctVideoInfo().get(0);
                // The branches follow the same order as _updateVideoPreView, so the action always
                // matches the label shown: close the video, ask for device permission via event
                // 103, grant self permission as host, withdraw a pending request, or send a new
                // request.
                if (videoUser.hasVideo()) {
                    if (videoUser.isVideoEnabled()) {
                        MtgEngineMgr.getInstance().closeLocalVideoWithReason(videoUser.getSourceID(), 0);
                    } else if (videoUser.hasPermissionVideo()) {
                        EventBus.getDefault().post(new EventBusTypeOnRequestPermission(103, videoUser.getSourceID()));
                    } else if (mMtgControlKit.isSelfHost()) {
                        mMtgControlKit.addVideoPermission(mUserInfo.getUid(), videoUser.getSourceID());
                    } else if (videoUser.hasReqPermissionVideo()) {
                        mMtgControlKit.giveupReqVideoPermission(videoUser.getSourceID());
                    } else {
                        mMtgControlKit.reqVideoPermission(videoUser.getSourceID());
                    }
                }
            }
        });
        mRgVPeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a profile; an id matching none of the buttons falls
                // back to 4.
                int checkId = group.getCheckedRadioButtonId();
                int videoProfile;
                if (checkId == R.id.rb_meeting_set_definition_auto) {
                    videoProfile = -1;
                } else if (checkId == R.id.rb_meeting_set_definition_super) {
                    videoProfile = 4;
                } else if (checkId == R.id.rb_meeting_set_definition_high) {
                    videoProfile = 3;
                } else if (checkId == R.id.rb_meeting_set_definition_standard) {
                    videoProfile = 2;
                } else if (checkId == R.id.rb_meeting_set_definition_low) {
                    videoProfile = 1;
                } else {
                    videoProfile = 4;
                }
                // The preference keeps -1 for auto, but the meeting info, engine and preview
                // receive a concrete profile: auto resolves to the maximum capped at 3, the same
                // rule as in onJoinSucess. Example: maximum 4 and auto store -1 and apply 3.
                SharedPereferencesUtils.setVideoProfile(mContext, videoProfile);
                if (-1 == videoProfile) {
                    videoProfile = mMaxVideoProfile == 4 ? 3 : mMaxVideoProfile;
                }
                MtgUIMeetingInfo.setVideoProfile(videoProfile);
                MtgEngineMgr.getInstance().doSetVideoProfile("video-default", videoProfile);
                // Restarts the local preview at the new profile; the return code is only logged.
                int ret = mMtgEngine.startPreview(videoProfile);
                Log.d("set", "startPreview, RET = " + ret + ",,videoProfile" + videoProfile);
            }
        });
        // Host toggle that adds or removes global permission flag 8;
        // _updateCreateWhiteBoardPermisson restores this switch without events, so cached updates
        // do not re-send the flag.
        msbCreateWhiteBoard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mMtgControlKit.addGlobalPermission(8,true);
                }else{
                    mMtgControlKit.removeGlobalPermission(8,true);
                }
            }
        });
        mShowTalking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved for later sessions and applied at once to the bubble toast helper.
                SharedPereferencesUtils.setTalkingUserShowed(mContext, isChecked);
                MtgUIBubbleToastUtils.get().setTalkingUserEnable(isChecked);
            }
        });
        // Host toggle for global permission flag 64; like the other permission switches, it is
        // refreshed with setCheckedNoEvent.
        mShowWaterMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mMtgControlKit.addGlobalPermission(64,true);
                }else{
                    mMtgControlKit.removeGlobalPermission(64,true);
                }
            }
        });
        // Host toggle for global control 2, restored without events by
        // _updateAutoOpenVideoControl.
        mSbAutoOpenVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mMtgControlKit.addGlobalControl(2);
                }else{
                    mMtgControlKit.removeGlobalControl(2);
                }
            }
        });
        // This switch and the wrap-mode switch below write the same preference and raise the same
        // callback; _updateShowNetwork keeps both in sync from MtgUIMeetingInfo.getShowNetwork.
        mShowNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPereferencesUtils.setShowNetwork(mContext, isChecked);
                if(mSetViewListener != null){
                    mSetViewListener.onShowNetworkChange(isChecked);
                }
            }
        });
        msbShowNetworkWrapMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPereferencesUtils.setShowNetwork(mContext, isChecked);
                if(mSetViewListener != null){
                    mSetViewListener.onShowNetworkChange(isChecked);
                }
            }
        });
        // Switches the capture device through the engine singleton rather than mMtgEngine; the
        // running preview is left attached.
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MtgEngine.shareInstance().switchVideoDevice();
            }
        });
        // Host toggle for global permission flag 16.
        msbCreateScreenShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mMtgControlKit.addGlobalPermission(16,true);
                }else{
                    mMtgControlKit.removeGlobalPermission(16,true);
                }
            }
        });
        // The dismiss area only forwards to the outside-click listener and does nothing if none is
        // set.
        mSetView.findViewById(R.id.ll_dismiss_normal_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(outSideClickListener != null){
                    outSideClickListener.onOutSideClickListener();
                }
            }
        });
        mMeetingSetLockSb.setOnCheckedChangeListener(mLockMeetingListener);
        mMeetingSetJoinRoomHintSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPereferencesUtils.setIsPlayJoinRoomHint(mContext,isChecked);
            }
        });
    }

    /**
     * When mSetLockMeetingState is true, the change came from onLockMeetingStatusChanged: the flag
     * is cleared and the event swallowed once, so meeting state is not echoed back as a lock or
     * unlock command. Otherwise the switch's current state decides the call.
     */
    private CompoundButton.OnCheckedChangeListener mLockMeetingListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mSetLockMeetingState) {
                mSetLockMeetingState = false;
                return;
            }
            if (mMeetingSetLockSb.isChecked()) {
                mMtgControlKit.lockMeeting();
            } else {
                mMtgControlKit.unlockMeeting();
            }
        }
    };

    private FrameLayout mVideoPreview = null;
    private LinearLayout mMeetingSetLockLL;
    private MtgUISwitchButton mMeetingSetLockSb;
    private boolean mMeetingLocked;
    private LinearLayout mMeetingSetJoinRoomHintLL;
    private MtgUISwitchButton mMeetingSetJoinRoomHintSb;
    @Override
    public View addContentView(Context context, ViewGroup parentView) {
        // The conference-mode view is attached after the base class has added this content.
        final View view = super.addContentView(context,parentView);
        if(mMtgUIMeetingConfModeSetView != null){
            mMtgUIMeetingConfModeSetView.addContentView();
        }
        return view;
    }

    @Override
    public void removeContentView() {
        // Detaches the base content first, then the conference-mode view, the reverse of
        // addContentView.
        super.removeContentView();

        if(mMtgUIMeetingConfModeSetView != null){
            mMtgUIMeetingConfModeSetView.removeContentView();
        }
    }

    @Override
    public void onShow() {
        // Live users have no video section, so the profile and preview status are refreshed only
        // for others; the network, layout and host-only switches are refreshed for everyone.
        if(!mUserInfo.isLiveUser()){
            _updateVideoProfile();
            _updateVideoPreView();
        }
        _updateShowNetwork();
        _updateLiveUI();
        _updateCreateWhiteBoardPermisson();
        _updateCreateScreenSharePermission();
        _updateCreateWaterMarkPermission();
        _updateAutoOpenVideoControl();
    }

    @Override
    public void onShowWithAnimationEnd() {
        // The preview starts only once the show animation has ended, not in onShow.
        _addVideoPreview();
    }

    @Override
    protected void onDismiss() {
        // Stops the preview before telling the listener, passing true to onMeetingSetViewDismiss.
        _removeVideoPreview();
        if(mSetViewListener != null){
            mSetViewListener.onMeetingSetViewDismiss(true);
        }
    }

    @Override
    public void setOrientation(int nOrientation) {
        setContentShowMode(nOrientation);
        if(nOrientation == Configuration.ORIENTATION_PORTRAIT && mRootView != null && mRootView.getParent() != null) {
            View parent = (View) mRootView.getParent();
            parent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        //关闭设置界面隐藏视频预览
        if(mSetViewListener != null){
            if(mflVideoPreviewParent != null && mflVideoPreviewParent.getVisibility() == View.VISIBLE){
                mSetViewListener.onMeetingSetViewDismiss(false);
            }
        }
    }

    /**
     * The wrap-mode content wraps its height in portrait and fills it in landscape; before
     * createView there is nothing to change.
     */
    private void setContentShowMode(int nOrientation) {
        if(mSetView == null){
            return;
        }
        ViewGroup.LayoutParams lp;
        lp = mSetView.findViewById(R.id.rl_content_wrap_mode).getLayoutParams();
        if(nOrientation == Configuration.ORIENTATION_PORTRAIT){
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mSetView.findViewById(R.id.rl_content_wrap_mode).setLayoutParams(lp);
    }

    /**
     * Checking a button that is not already checked fires the group listener, which saves the same
     * value again, applies the profile and restarts the preview. Values other than -1 and 1 to 4
     * leave the selection as it was.
     */
    private void _updateVideoProfile() {
        int videoProfile = SharedPereferencesUtils.getVideoProfile(mContext);
        if (videoProfile == -1) {
            mRbVpAuto.setChecked(true);
        } else if (videoProfile == 4) {
            mRbVpHD1080.setChecked(true);
        } else if (videoProfile == 3) {
            mRbVpHD720.setChecked(true);
        } else if (videoProfile == 2) {
            mRbVpStardard.setChecked(true);
        } else if (videoProfile == 1) {
            mRbVpLow.setChecked(true);
        }
    }

    /**
     * Sets the action label and mask from the first local video source; the mask is shown only
     * when permission exists but the video is off, and is hidden in every other case. A source
     * without video leaves both unchanged.
     */
    private void _updateVideoPreView() {
        if(mUserInfo.getVctVideoInfo() == null || mUserInfo.getVctVideoInfo().size() <= 0 ){
            return;
        }
        MtgUserVideo videoUser = mUserInfo.getVctVideoInfo().get(0);
        if (videoUser.hasVideo()) {
            if (videoUser.isVideoEnabled()) {
                if (mIvMask.getVisibility() == View.VISIBLE) {
                    mIvMask.setVisibility(View.GONE);
                }
                mTvPermissionStatus.setText(R.string.mtgui_meeting_set_close_video);
            } else if (videoUser.hasPermissionVideo()) {
                if (mIvMask.getVisibility() != View.VISIBLE) {
                    mIvMask.setVisibility(View.VISIBLE);
                }
                mTvPermissionStatus.setText(R.string.mtgui_meeting_set_open_video);
            } else if (mMtgControlKit.isSelfHost()) {
                if (mIvMask.getVisibility() == View.VISIBLE) {
                    mIvMask.setVisibility(View.GONE);
                }
                mTvPermissionStatus.setText(R.string.mtgui_meeting_set_open_video);
            } else if (videoUser.hasReqPermissionVideo()) {
                if (mIvMask.getVisibility() == View.VISIBLE) {
                    mIvMask.setVisibility(View.GONE);
                }
                mTvPermissionStatus.setText(R.string.mtgui_meeting_set_cancel_req);
            } else {
                if (mIvMask.getVisibility() == View.VISIBLE) {
                    mIvMask.setVisibility(View.GONE);
                }
                mTvPermissionStatus.setText(R.string.mtgui_meeting_set_req_video_permission);
            }
        }
    }

    private void _updateShowNetwork() {
        boolean bShowNetwork = MtgUIMeetingInfo.getShowNetwork();
        // setCheckedNoEvent keeps the two network listeners from firing and saving the preference
        // again.
        mShowNetwork.setCheckedNoEvent(bShowNetwork);
        msbShowNetworkWrapMode.setCheckedNoEvent(bShowNetwork);
    }

    /**
     * Called when the host role changes; the null checks skip any row whose view is not yet
     * created. Each feature refreshes both its visibility and its switch state.
     */
    public void onModifyHost(boolean bHost) {
        if(mllCreateWhiteBoard != null){
            _updateVisibleCreateWhiteBoardView(bHost);
            _updateCreateWhiteBoardPermisson();
        }
        if(mllCreateScreenShare != null){
            _updateVisibleCreateScreenShareView(bHost);
            _updateCreateScreenSharePermission();
        }
        if(mllCreateWaterMark != null){
            _updateVisibleCreateWaterMarkView(bHost);
            _updateCreateWaterMarkPermission();
        }
        if(mllAutoOpenVideo != null) {
            _updateVisibleAutoOpenVideoView(bHost);
            _updateAutoOpenVideoControl();
        }
        if(mMeetingSetLockLL != null) {
            _updateVisibleMeetingLockSet(bHost);
        }
    }

    private void _updateCreateWhiteBoardPermisson() {
        // Copies the cached whiteboard flag into the switch without firing its listener.
        msbCreateWhiteBoard.setCheckedNoEvent(mCreateWhiteBoardPermisson);
    }

    private void _updateVisibleCreateWhiteBoardView(boolean bHost) {
        // The whiteboard row needs both the "mcWb" parameter and the host role.
        boolean bHasCreateWhiteBoard = mMtgControlKit.findParamBool("mcWb", false);
        if(bHasCreateWhiteBoard && bHost){
            mllCreateWhiteBoard.setVisibility(View.VISIBLE);
        }else{
            mllCreateWhiteBoard.setVisibility(View.GONE);
        }
    }

    private void _updateCreateScreenSharePermission() {
        msbCreateScreenShare.setCheckedNoEvent(mCreateScreenSharePermission);
    }

    private void _updateCreateWaterMarkPermission() {
        // The watermark switch is null-checked because setCreateWaterMarkPermission can run before
        // createView.
        if (mShowWaterMark != null) {
            mShowWaterMark.setCheckedNoEvent(mCreateWaterMarkPermission);
        }
    }

    private void _updateAutoOpenVideoControl() {
        // Null-checked for the same reason, since setAutoOpenVideoControl may be called before the
        // view exists.
        if (mSbAutoOpenVideo != null) {
            mSbAutoOpenVideo.setCheckedNoEvent(mAutoOpenVideoControl);
        }
    }

    private void _updateVisibleCreateScreenShareView(boolean bHost) {
        // The screen-share row needs the "desktopSharing" parameter and the host role.
        boolean bHasCreateScreenShare = mMtgControlKit.findParamBool("desktopSharing", false);
        if(bHasCreateScreenShare && bHost){
            mllCreateScreenShare.setVisibility(View.VISIBLE);
        }else{
            mllCreateScreenShare.setVisibility(View.GONE);
        }
    }

    private void _updateVisibleCreateWaterMarkView(boolean bHost) {
        // The watermark row depends only on the host role, with no meeting parameter.
        if (!bHost) {
            mllCreateWaterMark.setVisibility(View.GONE);
        } else {
            mllCreateWaterMark.setVisibility(View.VISIBLE);
        }
    }

    private void _updateVisibleAutoOpenVideoView(boolean bHost) {
        // Shown only to the host and only when the token's industry version is 0.
        if (bHost && MtgEngineMgr.getInstance().getMtgToken().getIndustryVersion() == 0) {
            mllAutoOpenVideo.setVisibility(View.VISIBLE);
        } else {
            mllAutoOpenVideo.setVisibility(View.GONE);
        }
    }

    private void _updateVisibleMeetingLockSet(boolean bHost) {
        if (bHost) {
            mMeetingSetLockLL.setVisibility(View.VISIBLE);
        } else {
            mMeetingSetLockLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserVideoStatusChange(String uid, int nVideoStatus) {
        _updateVideoPreView();
    }

    @Override
    public void onUserVideoPermissionChange(String uid, int permission) {
        _updateVideoPreView();
    }

    @Override
    public void onUserVideoReqPermissionChange(String uid, int reqPermission) {
        _updateVideoPreView();
    }

    @Override
    public void onUserVideoDeivceAdd(MtgUserVideo newVideo) {

    }

    @Override
    public void onUserVideoDeviceRemove(MtgUserVideo oldVideo) {

    }

    private void _addVideoPreview() {
        // The canvas is attached before the preview starts, at the profile held in
        // MtgUIMeetingInfo. The engine's SurfaceView is then placed on top so it is drawn above
        // this popup's window.
        mMtgEngine.addOrUpdatePreviewCanvas(mVideoPreview, 3);
        mMtgEngine.startPreview(MtgUIMeetingInfo.getProfile());
        final SurfaceView videoXRender = _findSurfaceView(mVideoPreview);
        if (videoXRender != null) {
            videoXRender.setZOrderOnTop(true);
            videoXRender.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Raises the preview surface again while the popup is visible; there is no effect when hidden
     * or before a surface exists.
     */
    public void refreshPreviewVideoZOrder() {
        if(!isHidden()) {
            if (mVideoPreview != null) {
                final SurfaceView videoRender = _findSurfaceView(mVideoPreview);
                if (videoRender != null) {
                    videoRender.setZOrderOnTop(true);
                    videoRender.setZOrderMediaOverlay(true);
                }
            }
        }
    }

    /**
     * Depth-first search in child order: the first SurfaceView found wins, nested groups are
     * searched before later siblings, and null is returned when there is none.
     */
    private SurfaceView _findSurfaceView(ViewGroup videoPreview) {
        int nCount = videoPreview.getChildCount();
        if(nCount > 0){
            for(int i = 0; i < nCount; i++){
                View tmp = videoPreview.getChildAt(i);
                if(tmp instanceof SurfaceView){
                    return (SurfaceView) tmp;
                }
                if(tmp instanceof ViewGroup){
                    SurfaceView findSv = _findSurfaceView((ViewGroup) tmp);
                    if(findSv != null){
                        return findSv;
                    }
                }
            }
        }
        return null;
    }

    private void _removeVideoPreview() {
        // The preview is stopped before its canvas is removed, the reverse of _addVideoPreview.
        mMtgEngine.stopPreview();
        mMtgEngine.removePreviewCanvas(mVideoPreview);
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    /**
     * Callbacks to the host screen. The dismiss flag is true from onDismiss and false from
     * setOrientation; onShowNetworkChange carries both network switches' value.
     */
    public interface SetViewListener{
        void onMeetingSetViewDismiss(boolean bRemoveView);
        void onShowNetworkChange(boolean bShowNetwork);
        void selectPic(String fileRealPath);
    }
    private SetViewListener mSetViewListener;
    public void setViewListener(SetViewListener listener){
        mSetViewListener = listener;
    }

    /**
     * Live users get only the compact wrap-mode content, with the resolution, video and preview
     * sections hidden. Others get the full content, and the host-only rows are re-evaluated from
     * the current host state.
     */
    private void _updateLiveUI() {
        if(mUserInfo.isLiveUser()){
            mSetView.findViewById(R.id.sl_content_match_mode).setVisibility(View.GONE);
            mSetView.findViewById(R.id.rl_content_wrap_mode).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.ll_meeting_set_definition_title).setVisibility(View.GONE);
            mRgVPeSelector.setVisibility(View.GONE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_1).setVisibility(View.GONE);
            mSetView.findViewById(R.id.ll_meeting_set_video_title).setVisibility(View.GONE);
            mflVideoPreviewParent.setVisibility(View.GONE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_2).setVisibility(View.GONE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_3).setVisibility(View.GONE);
        }else{
            mSetView.findViewById(R.id.sl_content_match_mode).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.rl_content_wrap_mode).setVisibility(View.GONE);
            mSetView.findViewById(R.id.ll_meeting_set_definition_title).setVisibility(View.VISIBLE);
            mRgVPeSelector.setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_1).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.ll_meeting_set_video_title).setVisibility(View.VISIBLE);
            mflVideoPreviewParent.setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_2).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_3).setVisibility(View.VISIBLE);
            _updateVisibleCreateWhiteBoardView(mMtgControlKit.isSelfHost());
            _updateVisibleCreateScreenShareView(mMtgControlKit.isSelfHost());
            _updateVisibleCreateWaterMarkView(mMtgControlKit.isSelfHost());
            _updateVisibleAutoOpenVideoView(mMtgControlKit.isSelfHost());
            _updateVisibleMeetingLockSet(mMtgControlKit.isSelfHost());
        }
    }

    /**
     * Only caches the flag; the switch is updated on the next onShow or onModifyHost.
     */
    public void setCreateWhiteBoardPermisson(boolean imgCreate) {
        mCreateWhiteBoardPermisson = imgCreate;
    }

    public void setCreateScreenSharePermission(boolean imgCreate) {
        mCreateScreenSharePermission = imgCreate;
    }

    /**
     * Unlike the whiteboard and screen-share setters, this one updates the switch at once when the
     * local user is host.
     */
    public void setCreateWaterMarkPermission(boolean imgCreate) {
        mCreateWaterMarkPermission = imgCreate;
        if (MtgEngineMgr.getInstance().isSelfHost()) {
            _updateCreateWaterMarkPermission();
        }
    }

    /**
     * Also updates its switch immediately for the host; otherwise the cached value waits for
     * onShow or onModifyHost.
     */
    public void setAutoOpenVideoControl(boolean imgCreate) {
        mAutoOpenVideoControl = imgCreate;
        if (MtgEngineMgr.getInstance().isSelfHost()) {
            _updateAutoOpenVideoControl();
        }
    }

    /**
     * With set true, the flag is raised only if the switch will actually change, because
     * setChecked with an unchanged value fires no listener and a raised flag would swallow the
     * user's next toggle. Example: switch off, meetingLocked true, set true: the flag becomes
     * true, setChecked(true) fires mLockMeetingListener, and the listener clears the flag without
     * calling lockMeeting.
     */
    public void onLockMeetingStatusChanged(boolean meetingLocked, boolean set) {
        mMeetingLocked = meetingLocked;
        if (mMeetingSetLockSb != null) {
            mSetLockMeetingState = set && mMeetingSetLockSb.isChecked() != meetingLocked;
            mMeetingSetLockSb.setChecked(meetingLocked);
        }
    }

    /**
     * One-shot guard read and cleared by mLockMeetingListener.
     */
    boolean mSetLockMeetingState;

    /**
     * Receives clicks on the dismiss area bound in _initListener.
     */
    public void setOutSideClickListener(OutSideClickListener outSideClickListener){
        this.outSideClickListener = outSideClickListener;
    }
    private OutSideClickListener outSideClickListener;
    public interface OutSideClickListener{
        void onOutSideClickListener();
    }
}
