/*
 * Runs the in-conference screen, where conference setup goes through the shared ConfSdk singleton.
 * onCreate registers listeners and builds the dialogs, slide menu, split-screen panes and toolbar.
 * On the first window focus a handler posts a join or create request one second later. The SDK
 * callbacks then drive the rest: a created meeting is joined with data parsed from its JSON, and a
 * successful join attaches the user-list, video, app-sharing and audio listeners. A failed join or
 * a left meeting ends in either a rejoin dialog or ConfAsertActivity, whose result finishes this
 * activity. Module switches set a split type on one shared ConfSplitScreenEvent, and the split
 * mode it yields is applied to the layout only when it differs from the last mode applied.
 */
package com.dorraria.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.res.R;
import com.dorraria.ant.AntController;
import com.dorraria.base.ConfDialog;
import com.dorraria.base.ConfDisplayConfig;
import com.dorraria.base.NetWordToast;
import com.dorraria.base.percentlayout.PercentRelativeLayout;
import com.dorraria.base.ui.ConfContentFramelayout;
import com.dorraria.base.ui.activity.ActivityRegistry;
import com.dorraria.base.ui.activity.BaseActivity;
import com.dorraria.base.ui.control.SplitScreenLayout;
import com.dorraria.callback.ConfCallbackManager;
import com.dorraria.controller.ConfSplitScreenEvent;
import com.dorraria.controller.DialogManager;
import com.dorraria.controller.PicShareHelper;
import com.dorraria.controller.SlideMenuController;
import com.dorraria.controller.TipsHelper;
import com.dorraria.helper.ConfSessionHelper;
import com.dorraria.model.ConfInfo;
import com.dorraria.video.UserViewsContainer;
import com.dorraria.video.VideoController;
import com.dorraria.video.subscribeVideo.ConfVideosEvent;
import com.dorraria.video.subscribeVideo.event.SubscribeListEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.base.utils.ClickUtils;
import renmelio.core.confcontrol.TBMenuItem;
import renmelio.sdk.ConfSdk;
import renmelio.sdk.listener.AsModuleListener;
import renmelio.sdk.listener.AudioModuleListener;
import renmelio.sdk.listener.ConfNotificationListener;
import renmelio.sdk.listener.ConfRoleListener;
import renmelio.sdk.listener.ConfStateListener;
import renmelio.sdk.listener.ConfToolbarDelegate;
import renmelio.sdk.listener.UserlistModuleListener;
import renmelio.sdk.module.ConfMeetingApi;
import renmelio.sdk.module.ConfToolbarApi;

/**
 * A single activity instance is the sink for every SDK module listener and every UI callback
 * listed here, so each callback reads the fields set up in onCreate.
 */
public class ConfWithDataActivity extends BaseActivity implements AntController.MsgTipsListener, ConfDialog.DlgSink,
		VideoController.VideosSinkListener, UserlistModuleListener, ConfContentFramelayout.DoubleClickListener,
		ConfStateListener, ConfNotificationListener, ConfRoleListener, AudioModuleListener, AsModuleListener,
		ConfToolbarDelegate {

	/**
	 * Cleared on the first focus gain, so the waiting dialog and the join or create request happen
	 * once per activity instance.
	 */
	private boolean firstWindowFocus = true;
	/**
	 * -1 means no mode has been applied yet; showSplitScreen skips its work only when the
	 * requested mode equals this value.
	 */
	private int splitScreenMode = -1;
	private ConfInfo confInfo = null;
	/**
	 * Set only when the user confirms leaving; TbConfNotification_OnMeetingLeft then finishes
	 * quietly instead of showing the alert screen.
	 */
	private boolean leavingConf = false;
	private AntController antController = null;
	private UserViewsContainer userViewsContainer = null;
	private VideoController videoController = null;
	private LinearLayout toolbarContent = null;
	private Button upButton = null;
	/**
	 * Non-null while the network toast is on screen, which prevents a second toast from stacking
	 * on the first.
	 */
	private NetWordToast netWordToast = null;
	private SplitScreenLayout splitScreenLayout = null;
	private ConfSplitScreenEvent splitScreenEvent = null;
	private PicShareHelper sharePicHelper = null;
	private TipsHelper tipsHelper = null;
	private ConfSdk confSdk = null;
	private SlideMenuController slideMenu = null;
	private DialogManager dialogManager = null;
	/**
	 * Handles message 1 (join) and message 2 (create); each message carries the request string in
	 * obj.
	 */
	private Handler handler = new Handler(new MessageCallback());
	private Logger logger = LoggerFactory.getLogger(ConfWithDataActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the display awake for as long as this window is visible during the conference.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Needed for onEventMainThread(SubscribeListEvent); onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		confSdk = ConfSdk.getInstance();
		// Only the notification and role listeners are added here. The state listener is added in
		// MessageCallback after the request is sent, and the user-list, media and audio listeners
		// are added only after a successful join.
		confSdk.getConfModule().addNotificationListener(this);
		confSdk.getConfModule().addRoleListener(this);

		dialogManager = new DialogManager(this);
		dialogManager.getDialogHelper().setDlgSink(this);

		slideMenu = new SlideMenuController();

		// Must run before setupToolbar, because setContentView inside it inflates the toolbar
		// container. It also creates antController, which the toolbar's more-button listener uses.
		setupWindow();

		setupToolbar();

	}

	/**
	 * Called only from a successful join, after setupContentViews has created videoController. If
	 * getMeetingApi returns null, no video setup happens and SDK video events are never routed to
	 * videoController.
	 */
	private void initMediaModules() {
		String mediaConfig = ConfSessionHelper.buildMediaConfig(false);

		ConfMeetingApi mtApi = ConfSdk.getInstance().getMeetingApi();
		if (null != mtApi) {
			mtApi.setMediaConfig(mediaConfig);
			mtApi.setVideoParams(1, 3);
			mtApi.setVideoMode(2);
			mtApi.setVideoListener(videoController);
			videoController.setMeetingApi(ConfSdk.getInstance().getMeetingApi());
			videoController.setSinkListener(this);
		}
	}

	/**
	 * Routes app-sharing events to this activity and tells antController the conference is joined;
	 * TbConfNotification_OnMeetingLeft makes the matching onConfLeft call.
	 */
	private void initBrowserModules() {
		confSdk.getAsModule().setAsListener(this);
		antController.onConfJoined();
	}

	private void registerDelegates() {
		confSdk.getAudioModule().setAudioListener(this);
	}

	@Override
	protected void onStart() {
		// If the rejoin dialog was showing when the activity left the foreground, it is dismissed
		// and shown again with code -1 on return.
		if ((null != dialogManager) && dialogManager.getDialogHelper().isReJoinDialogShowing()) {
			dialogManager.getDialogHelper().dismissReJoinDialog();
			dialogManager.getDialogHelper().showReJoinDialog(-1L);
		}
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 comes from showLeaveConfAsert, so returning from the alert screen closes this
		// activity. Request 0 first restores the communication audio mode and stops camera
		// sharing, then request 0 and request 1 are both passed to the picture helper with the
		// document module.
		if (10 == requestCode) {
			this.finish();
		} else if (0 == requestCode) {
			this.stopSharePicByCamera();
			sharePicHelper.onActivityResult(this, requestCode, resultCode, data, true, confSdk.getDocModule());
		} else if (1 == requestCode) {
			sharePicHelper.onActivityResult(this, requestCode, resultCode, data, true, confSdk.getDocModule());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (firstWindowFocus) {
			firstWindowFocus = false;

			// The key listener returns true for every key, so Back cannot dismiss the waiting
			// dialog; it closes in the joined or left callback.
			dialogManager.getDialogHelper().showWaitingDialog(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			// Expects the launching intent to carry extras. joinConf wins when both keys are
			// present; with neither key, only the waiting dialog appears and nothing is posted.
			Bundle bundle = getIntent().getExtras();
			if (bundle.get("joinConf") != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = bundle.getString("joinConf");
				// The request runs one second after focus, through MessageCallback.
				handler.sendMessageDelayed(msg, 1000L);
			} else if (bundle.get("createConf") != null) {
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = bundle.getString("createConf");
				handler.sendMessageDelayed(msg, 1000L);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
		// Detaches the external conference callback, so later SDK notifications reaching this
		// object forward nothing.
		ConfCallbackManager.getInstance().setConfCallback(null);
		// Drops a join or create request still queued from the first focus, so it cannot run after
		// the activity is gone.
		handler.removeMessages(1);
		handler.removeMessages(2);
		this.dismissNetWorkToast();

		if (null != sharePicHelper) {
			sharePicHelper.release();
			sharePicHelper = null;
		}
		if (null != tipsHelper) {
			tipsHelper.release();
			tipsHelper = null;
		}
		if (null != dialogManager) {
			dialogManager.release();
			dialogManager = null;
		}
		confInfo = null;
		// Detaches the SDK-owned menu items from this layout; setupToolbar also removes each item
		// from any old parent before adding it.
		toolbarContent.removeAllViews();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any dialog type other than 0 means a dialog is up, and the key is left unhandled.
		if (dialogManager.getDialogHelper().getShowingDialogType() != 0) {
			return false;
		}
		// Back closes an open slide menu first; only when the menu is closed does Back open the
		// exit dialog.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && slideMenu.getSlideMenu().isMenuShowing()) {
			slideMenu.getSlideMenu().toggle();
			return true;
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.showExitConfDlg();
			return false;
		} else {
			return false;
		}
	}

	// IUIDlgSink
	@Override
	public void IUIDlgSink_leaveConf(boolean isLeave) {

		// The SDK is called for both choices, but the flag is set only when isLeave is true, so
		// the later left notification finishes the activity instead of showing the alert.
		confSdk.getConfModule().leaveConf(isLeave);
		if (isLeave) {
			leavingConf = true;
		}
	}

	// IUIDlgSink
	@Override
	public void IUIDlgSink_reJoinServer() {
		// The same key-swallowing waiting dialog covers the rejoin until
		// TbConfNotification_OnMeetingJoined dismisses it.
		dialogManager.getDialogHelper().showWaitingDialog(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		confSdk.getConfModule().reJoinServer();
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnMeetingCreated(long errcode, String strMeetingId, String strConfData) {

		// The external callback sees the result before this activity acts on it.
		if (null != ConfCallbackManager.getInstance().getConfCallback()) {
			ConfCallbackManager.getInstance().getConfCallback().onMeetingCreated(this, errcode, strMeetingId, strConfData);
		}

		// A nonzero errcode sends the user to the alert screen. Zero joins the new meeting,
		// combining the JSON fields with the user password, display name and userType (default 0)
		// from the launch intent.
		if (0 != errcode) {
			dialogManager.getToastHelper().dismiss();
			showLeaveConfAsert(errcode);
		} else {

			String conferenceId = "";
			String pwd = "";
			String password = this.getIntent().getStringExtra("userPwd");
			String userId = "";
			String displayName = this.getIntent().getStringExtra("displayName");
			int userType = this.getIntent().getIntExtra("userType", 0);

			// getString throws when a key is missing, so later fields keep their empty defaults.
			// For example, JSON holding only meetingId gives that id with an empty password and
			// user id, and joinConf is still called.
			try {
				JSONObject conJSON = new JSONObject(strConfData);
				conferenceId = conJSON.getString("meetingId");
				pwd = conJSON.getString("meetingPassword");
				userId = conJSON.getString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String postData = ConfSessionHelper.buildJoinData(conferenceId, pwd, displayName, userId, userType, password);
			confSdk.getConfModule().joinConf(postData);
		}
		return false;
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnMeetingInfo(String strConfData) {

		// Only the four listed keys are copied into confInfo; other keys are ignored. A JSON error
		// keeps whatever fields were already assigned.
		showMeetingTopic(strConfData);

		// confInfo is created lazily here. TbConfRole_OnRecvSelf writes into it, so that callback
		// relies on meeting info having arrived first.
		if (confInfo == null) {
			confInfo = new ConfInfo();
		}
		logger.debug("parsonJsonConfData");
		try {
			JSONObject conJSON = new JSONObject(strConfData);

			Iterator<String> it = conJSON.keys();
			while (it.hasNext()) {

				String key = it.next();

				if (key.equals("meetingId")) {
					this.confInfo.meetingId = conJSON.getString("meetingId");
				} else if (key.equals("meetingTopic")) {
					this.confInfo.meetingTopic = conJSON.getString("meetingTopic");
				} else if (key.equals("meetingStartTime")) {
					this.confInfo.meetingStartTime = conJSON.getString("meetingStartTime");
				} else if (key.equals("meetingPassword")) {
					this.confInfo.meetingPassword = conJSON.getString("meetingPassword");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnMeetingJoined(long errcode, String strMeetingId, boolean bReJoin) {
		// Success wires modules in a fixed order: user list, video through initMediaModules, app
		// sharing and the ant controller, then audio. Failure goes to onJoinResult.
		dialogManager.getDialogHelper().dismissWaitingDialog();

		if (null != ConfCallbackManager.getInstance().getConfCallback()) {
			ConfCallbackManager.getInstance().getConfCallback().onMeetingJoined(this, errcode, "", bReJoin);
		}

		if (0 == errcode) {

			confSdk.getUserModule().setUserlistListener(this);
			initMediaModules();
			initBrowserModules();
			registerDelegates();
		} else {
			this.onJoinResult(errcode, bReJoin);
		}

		return false;
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnMeetingLeft(long errcode, String strMeetingId, boolean bReJoin) {
		// The branches are checked in order. A rejoin case shows the rejoin dialog, the errcode
		// 0x100000011 finishes silently, and otherwise leavingConf picks between finishing and the
		// alert screen. Only the first two return true.
		antController.onConfLeft();
		dialogManager.getDialogHelper().dismissWaitingDialog();

		if (null != ConfCallbackManager.getInstance().getConfCallback()) {
			ConfCallbackManager.getInstance().getConfCallback().onMeetingLeft(this, errcode, strMeetingId, bReJoin);
		}

		logger.debug("TbConfNotification_OnMeetingLeft  errcode: " + errcode + "    bReJoin: " + bReJoin);

		if (bReJoin) {
			this.exitConfWithReason(errcode);
			return true;
		}

		if (errcode == 0x100000011L) {
			finish();
			return true;
		}

		if (!leavingConf) {
			this.showLeaveConfAsert(errcode);
		}

		else {
			finish();
		}

		return false;
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnUserJoin(CTBUserEx user) {
		if (null != ConfCallbackManager.getInstance().getConfCallback()) {
			ConfCallbackManager.getInstance().getConfCallback().onUserJoin(this, user);
		}
		// A joining or updated user triggers a new subscribe list and a user-panel refresh;
		// TbConfNotification_OnUserLeft only forwards to the callback.
		videoController.postSubscribeList();
		slideMenu.getUserListPanel().refresh();
		return false;
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnUserUpdate(CTBUserEx user) {
		if (null != ConfCallbackManager.getInstance().getConfCallback()) {
			ConfCallbackManager.getInstance().getConfCallback().onUserUpdate(this, user);
		}
		videoController.postSubscribeList();
		slideMenu.getUserListPanel().refresh();
		return false;
	}

	// TbConfNotification
	@Override
	public boolean TbConfNotification_OnUserLeft(CTBUserEx user) {
		if (null != ConfCallbackManager.getInstance().getConfCallback()) {
			ConfCallbackManager.getInstance().getConfCallback().onUserLeft(this, user);
		}
		return false;
	}

	// TbConfNotification
	@Override
	public void TbConfNotification_showModule(int moduleType,final boolean bShow,final boolean bTakeOver) {
		// The boolean returned by showModule is dropped here.
		this.showModule(moduleType,bShow,bTakeOver);
	}

	public ConfInfo getConfInfo() {

		return confInfo;
	}

	public SlideMenuController getSlideMenu() {
		return slideMenu;
	}

	public void showSlideMenuContent() {
		slideMenu.getSlideMenu().toggle();
	}

	public void showExitConfDlg() {
		// Repeated taps within ClickUtils' double-click window are logged and ignored. The dialog
		// is told whether the local user is host.
		if (ClickUtils.isFastDoubleClick()) {
			logger.debug("showExitConfDlg,isFastDoubleClick");
			return;
		}
		dialogManager.getDialogHelper().showExitConfDialog(confSdk.getUserModule().isSelfHost());
	}

	public void setLocalVideoPreview(boolean bOpen) {
		videoController.setLocalVideoPreview(bOpen);
	}

	public void startSharePicByCamera() {
		// The audio mode is switched to normal before the camera starts; stopSharePicByCamera
		// reverses this.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);

		videoController.startSharePicByCamera();
	}

	public void stopSharePicByCamera() {

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		// Stopping the camera waits 500 ms when the isPadding resource is true and 100 ms
		// otherwise, after the audio mode has already been restored.
		int timeSpan = this.getResources().getBoolean(R.bool.isPadding) ? 500 : 100;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				videoController.stopSharePicByCamera();

			}
		}, timeSpan);

	}

	public void subscribeVideoFromSubscribeList(ConfVideosEvent.CVideoInfoItem info) {
		videoController.subscribeVideo(info);
	}

	public void changeRemoteVideoAcceptFromSubscribeList(boolean isAccept) {
		videoController.setAcceptRemoteVideo(isAccept);
	}

	// IUIMuiltyVideosSinkListener
	@Override
	public void IUIMuiltyVideosSinkListener_showSplitScreen(int splitMode, boolean needRequestLayout) {

		this.showSplitScreen(splitMode, needRequestLayout);
	}

	// IUIMuiltyVideosSinkListener
	@Override
	public void IUIMuiltyVideosSinkListener_zoomVideo() {

		splitScreenLayout.toggleFirstPane(true);
	}

	public void IUIMuiltyVideosSinkListener_flingRight() {
		slideMenu.getSlideMenu().showMenu();
		antController.hidePopup();
	}

	// IUIMuiltyVideosSinkListener
	@Override
	public void IUIMuiltyVideosSinkListener_openLocalVideoFailed() {
		dialogManager.getDialogHelper().showOpenVideoFailedDialog();
	}

	// IUIMuiltyVideosSinkListener
	@Override
	public void IUIMuiltyVideosSinkListener_showNetWordToast(boolean bShow) {
		// Showing is skipped while finishing or when a toast is already up. The toast is anchored
		// to the activity container at full width and content height.
		if (bShow) {
			if (this.isFinishing()) {
				return;
			}

			if (null != netWordToast) {
				return;
			}
			netWordToast = new NetWordToast(this);
			this.netWordToast.show(this.findViewById(R.id.conf_with_data_activity_container), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			this.dismissNetWorkToast();
		}
	}

	// IUIMuiltyVideosSinkListener
	@Override
	public void IUIMuiltyVideosSinkListener_myVideoRejectByHost() {
		// dialogManager is null after onDestroy, so a late video callback does nothing.
		if (null != dialogManager) {
			dialogManager.getToastHelper().showToastRes(this, R.string.conf_super_video_max_ammount);
		}
	}

	// IUIMuiltyVideosSinkListener
	@Override
	public void IUIMuiltyVideosSinkListener_clearFullScreen() {
		splitScreenLayout.clearPending();
	}

	// ITBAudioModuleKitListener
	@Override
	public void ITBAudioModuleKitListener_onMyAudioEnabled(boolean isEnabled) {

		if (!isEnabled) {
			dialogManager.getDialogHelper().showAudioDisabledDialog();
		}
	}

	// ITBAudioModuleKitListener
	@Override
	public void ITBAudioModuleKitListener_ShowTip(int msgType) {
		// Only msgType 1 produces a toast; every other type is ignored.
		if (msgType == 1) {
			dialogManager.getToastHelper().showToastRes(this, R.string.conf_super_audio_max_ammount);
		}
	}

	// IConfContentFramelayout
	@Override
	public void IConfContentFramelayout_onDoubleClick() {

		splitScreenLayout.toggleSecondPane(true);
	}

	// TBUIConfToolbarDelegate
	@Override
	public void TBUIConfToolbarDelegate_showDocBrowser() {
		startActivity(new Intent(this, ConfDataBrowserActivity.class));
	}

	// TBUIConfToolbarDelegate
	@Override
	public void TBUIConfToolbarDelegate_sharePic() {
		// The helper is created before the limit check, so it already exists when the picture
		// result comes back through onActivityResult.
		if (null == sharePicHelper) {
			sharePicHelper = new PicShareHelper(this);
		}

		// When the document module reports exactly 7 documents, a limit toast replaces the
		// picture-source dialog.
		boolean isRoomFull = confSdk.getDocModule().getDocCount() == 7;
		if (isRoomFull) {
			dialogManager.getToastHelper().showToast(this, this.getResources().getString(R.string.tb_toast_conf_super_add_doc_max_ammount));
			return;
		}

		sharePicHelper.showPicSourceDialog(this);
	}

	// TBUIConfToolbarDelegate
	@Override
	public void TBUIConfToolbarDelegate_showLocalVideoControl(View view) {

		slideMenu.getSlideMenu().showMenu();

		antController.hidePopup();
	}

	// TBUIConfToolbarDelegate
	@Override
	public void TBUIConfToolbarDelegate_newWB() {

		int result = confSdk.getWhiteboardModule().addWhiteboardPage();
		logger.debug("Add WhiteboardPage result is " + result);
		// A result of 6 shows the whiteboard limit toast; every result is logged.
		if (6 == result) {
			dialogManager.getToastHelper().showToast(this, this.getResources().getString(R.string.tb_toast_conf_super_new_wb_max_ammount));
		}

	}

	// TBUIConfToolbarDelegate
	public void TBUIConfToolbarDelegate_showTips(String text) {
		dialogManager.getToastHelper().showToast(this, text);
	}

	// TbConfRole
	@Override
	public boolean TbConfRole_OnRecvSelf(short userId) {

		// Writes into confInfo, which exists only once TbConfNotification_OnMeetingInfo has run.
		videoController.setSelfUserId(userId);

		confInfo.selfUserId = userId;

		return true;
	}

	// TbConfRole
	@Override
	public boolean TbConfRole_OnRecvModifyPresenter(short originalId, short userId) {
		videoController.onPresenterChanged(originalId, userId);

		// The user-list panel receives the user object looked up by its new id, not the raw id.
		slideMenu.getUserListPanel().onPresenterChanged(confSdk.getUserModule().getUserById(userId));
		return false;
	}
	
	// TbConfRole
	@Override
	public boolean TbConfRole_OnRecvModifyHost(short originalId, short userId) {
		videoController.onHostChanged(originalId, userId);

		logger.debug("TbConfRole_OnRecvModifyHost " + confSdk.getUserModule().getUserById(userId));
		slideMenu.getUserListPanel().onHostChanged(confSdk.getUserModule().getUserById(userId), userId);
		return false;
	}

	// ITBUIASModuleKitListener
	@Override
	public boolean ITBUIASModuleKitListener_OnAsAntASContentPartialHiding() {
		// The covered-content toast appears only while this window has focus and a split is
		// active; the event is always reported as handled.
		if (hasWindowFocus() && splitScreenLayout.isSplitActive()) {
			dialogManager.getToastHelper().showToast(this, this.getResources().getString(R.string.toast_conf_as_app_coverd));
		}

		return true;
	}

	// ITBUIConfUserlistKitListener
	@Override
	public void ITBUIConfUserlistKitListener_showLocalVideo(boolean showOrHide) {
		slideMenu.getUserListPanel().showLocalVideo(showOrHide);
	}

	// IAntMsgTips
	@Override
	public void IAntMsgTips_show_msg_tips(int res) {
		dialogManager.getToastHelper().showToastRes(this, res);
	}

	private class MessageCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Any message, including an unknown what, still adds the state listener after the
			// request, so state events can arrive only once a join or create has been sent.
			switch (msg.what) {
				case 1: {
					confSdk.getConfModule().joinConf((String) msg.obj);
				}
					break;

				case 2: {
					confSdk.getConfModule().createConf((String) msg.obj);
				}
					break;

				default:
					break;
			}

			confSdk.getConfModule().addStateListener(ConfWithDataActivity.this);

			return true;
		}

	}

	public void onEventMainThread(SubscribeListEvent event) {

		// The badge updates only when the display config enables it and setupToolbar created
		// upButton, which happens only when the toolbar has at least two items.
		if (!ConfDisplayConfig.getInstance().showSubscribeCount) {
			return;
		}
		if (null == upButton) {
			return;
		}
		// An empty list hides the badge. One to nine items show the count, and ten or more show
		// "n"; for example, 12 subscriptions display "n".
		int vectorSize = event.items.size();
		if (0 == vectorSize) {
			if (upButton.getVisibility() == View.VISIBLE) {
				upButton.setVisibility(View.GONE);
			}

		} else {
			if (upButton.getVisibility() == View.GONE) {
				upButton.setVisibility(View.VISIBLE);
			}

			if (vectorSize <= 9) {
				upButton.setText(vectorSize + "");
			} else {
				upButton.setText("n");
			}

		}

	}

	private void showMeetingTopic(String strConfData) {
		try {
			JSONObject json = new JSONObject(strConfData);
			// Without a meetingTopic key the title keeps its current text.
			if (json.has("meetingTopic")) {
				((TextView) this.findViewById(R.id.conf_with_data_menu_title)).setText(json.getString("meetingTopic"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void onJoinResult(long reason, boolean isReJoin) {
		if (isReJoin) {
			// On rejoin the reason is offset by 0x300000000 before reaching the rejoin dialog; for
			// example, reason 5 becomes 0x300000005.
			this.exitConfWithReason(reason + 0x300000000L);
		} else {
			this.showLeaveConfAsert(reason);
		}

	}

	private void showLeaveConfAsert(long reason) {

		// Closes any open data browser first, then opens the alert screen with request code 10,
		// whose return finishes this activity.
		ActivityRegistry.getInstance().finishActivity(ConfDataBrowserActivity.class.getName());

		Intent intent = new Intent(this, ConfAsertActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("leave_conf_reason", reason);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.asert_activity_in_and_out, R.anim.asert_activity_in_and_out);
	}

	private void setupWindow() {
		// hide notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tb_activity_conf_with_data);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The slide menu width is three eighths of the screen width; for example, 1080 px gives
		// 405 px.
		slideMenu.init(this, dm.widthPixels * 3 / 8, confSdk);

		setupContentViews();

		// The sync object only holds module type 11. Passing immediate and ignoreSplitStatus as
		// true forces split type 0 for the first layout.
		TBSyncInfo tbSyncInfo = new TBSyncInfo();
		tbSyncInfo.nModuleType = 11;
		showModule(tbSyncInfo.nModuleType, true, true);
	}

	private void setupToolbar() {
		toolbarContent = (LinearLayout) this.findViewById(R.id.conf_toolbar_content);
		ConfToolbarApi toolbarApi = ConfSdk.getInstance().getToolbarApi();
		if (null == toolbarApi) {
			return;
		}

		// Each menu item is detached from any previous parent before being added, since a view can
		// have only one parent.
		List<TBMenuItem> items = toolbarApi.getMenuItems(63);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int offset = (int) this.getResources().getDimension(R.dimen.conf_with_data_action_bar_button_space);
		// One params object with a right margin of the button spacing is shared by every item and
		// by the wrapping container.
		params.setMargins(0, 0, offset, 0);

		for (int i = 0, len = items.size(); i < len; i++) {
			TBMenuItem btn = items.get(i);
			ViewGroup oldParent = (ViewGroup) btn.getParent();
			if (null != oldParent) {
				oldParent.removeView(btn);
			}

			// The second item is wrapped in a container that also holds upButton, the
			// subscription-count badge updated by onEventMainThread.
			if (1 == i) {
				PercentRelativeLayout itemContainer = (PercentRelativeLayout) View.inflate(this, R.layout.tb_conf_action_bar_item_container, null);
				FrameLayout contentView = (FrameLayout) itemContainer.findViewById(R.id.item_container);
				contentView.addView(btn, params);
				this.upButton = (Button) itemContainer.findViewById(R.id.tb_conf_action_bar_up_button);

				toolbarContent.addView(itemContainer, params);
			} else {
				toolbarContent.addView(btn, params);
			}
		}

		// The delegate is set only after a non-null toolbar API is found; when it is null, the
		// method returns early and neither the delegate nor the more-button listener is set.
		toolbarApi.setToolbarDelegate(this);

		this.findViewById(R.id.conf_with_data_menu_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slideMenu.getSlideMenu().showSecondaryMenu();
				antController.hidePopup();

			}
		});

	}

	/**
	 * Types 0, 1, 5–9 and 11 select split type 0. The exception is immediate with
	 * ignoreSplitStatus false, which returns false and leaves the layout unchanged. Types 2, 3 and
	 * 4 pick split types 4, 16 and 8, and unknown types keep the current split type. Every path
	 * except the early return reapplies the resulting mode.
	 */
	private boolean showModule(int moduleType, boolean immediate, boolean ignoreSplitStatus) {

		switch (moduleType) {
			case 0:
			case 1:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				if (immediate) {
					if (ignoreSplitStatus) {
						splitScreenEvent.setSplitType(0);
					} else {
						return false;
					}
				} else {
					splitScreenEvent.setSplitType(0);
				}
				break;
			case 2: {
				prepareModuleSwitch();

				splitScreenEvent.setSplitType(4);
			}
				break;
			case 3: {
				prepareModuleSwitch();

				splitScreenEvent.setSplitType(16);
			}
				break;
			case 4: {
				prepareModuleSwitch();

				splitScreenEvent.setSplitType(8);
			}
				break;
			default:
				break;
		}
		this.showDefaultSplitScreen(splitScreenEvent.getSplitMode());

		return true;
	}

	private void prepareModuleSwitch() {
		// Video views are reset and pending panes cleared only when leaving split type 0, before
		// the new type is set.
		if (0 == splitScreenEvent.getSplitType()) {
			videoController.resetVideoViews();
			splitScreenLayout.clearPending();
		}
	}

	private void showDefaultSplitScreen(int splitMode) {

		this.showSplitScreen(splitMode, false);
	}

	private void showSplitScreen(int splitMode, boolean needRequestLayout) {
		// Asking for the mode already applied only logs, so the layout is not rebuilt for repeated
		// calls.
		if (this.splitScreenMode == splitMode) {
			logger.debug("_showSplitScreen, mode," + splitMode);
			return;
		}

		this.splitScreenMode = splitMode;
		// Mode 2 shows the conference info panel and makes the split layout INVISIBLE, so it keeps
		// its layout space. Every other mode shows the split layout and removes the info panel.
		if (2 != this.splitScreenMode) {

			findViewById(R.id.conf_with_data_main_conf_info).setVisibility(View.GONE);
			splitScreenLayout.setVisibility(View.VISIBLE);

		} else {

			findViewById(R.id.conf_with_data_main_conf_info).setVisibility(View.VISIBLE);
			splitScreenLayout.setVisibility(View.INVISIBLE);

		}

		splitScreenLayout.setSplitScreenMode(this.splitScreenMode);
	}

	private void setupContentViews() {

		// The event object is created first because the split layout, showModule and
		// videoController all share this one instance.
		splitScreenEvent = new ConfSplitScreenEvent();

		splitScreenLayout = (SplitScreenLayout) findViewById(R.id.conf_with_data_main_split);
		splitScreenLayout.setConfSplitScreenEvent(splitScreenEvent);

		userViewsContainer = new UserViewsContainer(this);
		// User videos are added first as the tb_tag_first pane; the ant content view follows as
		// the tb_tag_second pane, whose double click toggles the second pane.
		userViewsContainer.setId(R.id.tb_tag_first);

		antController = new AntController(this);
		antController.setMsgTipsListener(this);

		ConfContentFramelayout pluginContentView = this.antController.getContentView();
		pluginContentView.setConfContentFramelayoutCallBackListener(this);
		pluginContentView.setId(R.id.tb_tag_second);

		this.splitScreenLayout.addView(userViewsContainer);
		this.splitScreenLayout.addView(pluginContentView);

		videoController = new VideoController(splitScreenEvent);
		videoController.setUserViewsContainer(userViewsContainer);
	}

	private void exitConfWithReason(long errcode) {

		// Closes any open data browser before offering the rejoin dialog with the given code.
		ActivityRegistry.getInstance().finishActivity(ConfDataBrowserActivity.class.getName());
		dialogManager.getDialogHelper().showReJoinDialog(errcode);
	}

	/**
	 * Clearing the field after dismissing lets IUIMuiltyVideosSinkListener_showNetWordToast create
	 * a fresh toast next time.
	 */
	private void dismissNetWorkToast() {
		if (null != netWordToast) {
			this.netWordToast.dismiss();
			netWordToast = null;
		}
	}

}
