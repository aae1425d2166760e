/*
 * Runs a chat screen for one person or group: it binds the input bar, the emoji, GIF and function
 * panels that share one panel container, and the message list with its multi-select, forward and
 * delete modes. A tap on a function item goes through onGridItemClickListener to
 * onFunctionSelected, which checks account flags and asks for permissions before starting a
 * picker, the camera, a call or a web page. Results come back through onActivityResult or picker
 * callbacks and go to the onPathSelected, onPathSelectedWithType, onFileReturned and
 * onVoiceRecorded hooks, which are empty here. Typed text passes through the TextWatcher methods,
 * where a pending mention type and target tag the one edit that inserts a name, and every change
 * saves or deletes the draft. setupListeners needs chatAdapter to exist, and chatContext must be
 * this activity because several callbacks cast it to Activity.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.MeetingGroup;
import com.bellelin.basdk.data.BADraft;
import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.RichText;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.CallEngineHandler;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.av.kit.MultiplayerNewCallActivity;
import com.bellelin.imm.av.kit.NewCallActivity;
import com.bellelin.imm.chat.SmileyPanel;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.manager.ChatInputHelper;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.manager.FunctionListSource;
import com.bellelin.imm.manager.VoicePlayerManager;
import com.bellelin.imm.data.BAAddressBean;
import com.bellelin.imm.listener.ExpressionClickListener;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.adapter.ExpressionAdapter;
import com.bellelin.imm.ui.contact.MessageListLoader;
import com.bellelin.imm.ui.widget.AudioRecorder;
import com.bellelin.imm.ui.widget.BAEditText;
import com.bellelin.imm.ui.widget.BARecordButton;
import com.bellelin.imm.ui.widget.BannerIndicator;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.ui.widget.PopupMenuDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.FileTypeUtils;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.PictureImageLoader;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import image.compress.core.ImageCompressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own Handler.Callback, TextWatcher for the input field, click and touch listener for
 * the list layout and bottom bar, and item listener for the emoji and function panels, so all
 * these callbacks share the fields below.
 */
public class BABaseChatActivity extends BABaseActivity implements Handler.Callback, TextWatcher, OnClickListener,
        OnTouchListener, SmileyPanel.SmileyItemListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them after a
     * RESULT_OK, and SEND_IMAGE_CAPTURE is also handed to AppUtils.startImageCapture for the
     * camera. The value of SEND_IMAGE_FILE equals the literal request code that
     * onRequestPermissionsResult compares with.
     */
    public static final int SEND_IMAGE_CAPTURE = 10;
    public static final int SEND_IMAGE_FILE = 101;
    public static final int SEND_VIDEO_FILE = 104;
    public static final int SEND_NORMAL_FILE = 103;
    public static final int SEND_TRANS_MSG = 105;
    public static final int SEND_FUN_AT = 106;
    public static final int SEND_FUN_SHARP = 107;
    public static final int OPEN_SETTING_ACTIVITY = 108;
    public static final int SEND_FUN_JING = 11;
    public static final int SEND_LOCATION_MSG = 110;
    public static final int SEND_HAND_IMAGE = 111;
    public static final int SEND_AV_CALL = 109;
    public static final int CHOOSE_VOICE_MEMBERS = 114;
    public static final int SEND_FUN_JING_SELECT = 113;
    public static final String INTENT_IS_BACK_ID = "isBackId";
    public static final String BACK_ID = "backId";
    /**
     * Path returned by AppUtils.startImageCapture for the pending camera shot; onActivityResult
     * clears it after an OK result whose file exists and after any non-OK camera result. Being
     * static, it is shared by every instance of this activity.
     */
    private static String cameraImagePath;
    /**
     * Vote page address with placeholders in square brackets: openWebView fills [group_id] with
     * the chat id and [token] with a fetched token, and leaves the rest to
     * AppUtils.replaceServerPlaceholders.
     */
    private static String voteUrlTemplate = "[webserver]/Addin/vote/m_plug_add.html?ssid=[ssid]&uid=[uid]&uname=[uname]&token=[token]&group_id=[group_id]";
    /**
     * Asset folder whose subfolders are GIF themes; loadGifExpressions builds one panel per
     * subfolder and loads each theme's tab icon from the file named by gifIconFileName inside it.
     */
    private static String gifExpressionDir = "gifexpression";
    private static String gifIconFileName = "icon.png";
    /**
     * Never assigned in this class, yet loadGifExpressions, setupTabRecycler and the picker and
     * call callbacks read it, and several cast it to Activity, so it must be set to this activity
     * before those run.
     */
    protected Context chatContext;
    @BindView(R.id.et_chat_input)
    BAEditText etChatInput;
    @BindView(R.id.rb_press_to_record)
    BARecordButton rbPressToRecord;
    @BindView(R.id.iv_smiley_btn)
    ImageView ivSmileyBtn;
    @BindView(R.id.vi_chat_fun_btn)
    ImageView viChatFunBtn;
    @BindView(R.id.iv_input_fun_btn)
    ImageView ivInputFunBtn;
    @BindView(R.id.btn_chat_send)
    Button btnChatSend;
    @BindView(R.id.tv_msg_origin)
    TextView tvMsgOriginal;
    /**
     * Holds every bottom panel: the emoji panel at index 0 (added in onCreate), one view per GIF
     * theme, and the current function panel; the show and hide methods keep only one of them
     * visible at a time.
     */
    @BindView(R.id.ll_smiley_and_function)
    KPSwitchPanelLinearLayout llSmileyAndFunction;
    @BindView(R.id.ll_mass_msg_reply)
    LinearLayout llMassMsgReply;
    @BindView(R.id.chat_list_layout)
    RelativeLayout layout;
    @BindView(R.id.rl_chat_input)
    RelativeLayout rlChatInput;
    /**
     * Bottom input bar; its top edge is the line above which a touch closes panels
     * (isTouchAboveInput), and it is hidden while multi-select is on.
     */
    @BindView(R.id.rl_chat_bottom)
    LinearLayout rlChatBottom;
    @BindView(R.id.rl_chat_features)
    RelativeLayout rlChatFea;
    /**
     * Bar with the delete and merge-forward buttons, shown only while multi-select is on.
     */
    @BindView(R.id.rl_more)
    RelativeLayout rlMore;
    @BindView(R.id.ll_msg_original)
    LinearLayout llMsgOriginal;
    @BindView(R.id.smartRefresh)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.callBanner)
    RecyclerView rvCallBanner;
    /**
     * Indicator shown when a message arrives while the list is scrolled away from the bottom;
     * tapping it or scrolling to the bottom hides it.
     */
    @BindView((R.id.newMessageComeView))
    ImageView newMessageComeView;
    @BindView(R.id.ll_chat_error_tip)
    LinearLayout llChatErrorTip;
    @BindView(R.id.ll_banner)
    LinearLayout ll_banner;
    @BindView(R.id.indicator)
    BannerIndicator bannerIndicator;
    @BindView(R.id.btn_chat_delete)
    TextView tvDeleteMsg;
    /**
     * Set right before a name is inserted into the input, as "id;name", with mentionType 1 for an
     * @ or all-members pick and 2 for a # pick; onTextChanged hands both to RichText and
     * afterTextChanged resets them, so they tag only that one edit.
     */
    protected String mentionTarget;
    protected int mentionType;
    /**
     * Tab last chosen in the expression tab bar: 0 is the emoji panel and a value n above 0 is
     * gridPanels.get(n - 1), matching tabIcons, where setupTabRecycler puts the default icon at
     * index 0.
     */
    protected int currentPanelIndex;
    protected EmojiManager emojiManager;
    protected SmileyPanel smileyPanel;
    /**
     * Rebuilt by showFunctionPanel whenever the function list changes; showFunPanel expects it to
     * exist.
     */
    protected SmileyPanel funPanel;
    protected SmileyPanel extraPanel;
    /**
     * GIF theme panels in sorted theme order; tabIcons holds their icons in the same order,
     * shifted by one once the default emoji icon is inserted at the front.
     */
    protected List<SmileyPanel> gridPanels;
    protected List<Drawable> tabIcons;
    protected List<String[]> imageNameArrays;
    protected ChatInputHelper chatInputHelper;
    /**
     * Burn mode limits the gallery to images in pickImages; the burn function items set and clear
     * it, as the sign items do for signMode.
     */
    protected boolean burnMode;
    protected boolean signMode;
    /**
     * Maps a function panel item index to the drawable id that onFunctionSelected switches on;
     * replaced together with funPanel.
     */
    protected FunctionListSource functionListSource;
    protected RichText mentionSpanManager;
    protected boolean mentionPending;
    @BindView(R.id.btn_chat_mergeForwarding)
    TextView tv_chatMergeForwarding;
    /**
     * 2 while messages are being multi-selected (entered when the adapter's count listener reports
     * 2), 0 after exitMultiSelect; the back and delete buttons act on the selection only in mode
     * 2, and the value is pushed to the adapter with setSelectMode.
     */
    protected int selectMode;
    /**
     * A BAUser for a one-to-one chat and otherwise a BAGroup; code outside the BAUser branches
     * casts it to BAGroup. A user whose id equals the own user id is the chat with oneself.
     */
    protected BAEntity chatTarget;
    /**
     * Message quoted in the reply bar; it is dropped with the bar when backspace is pressed on an
     * empty input.
     */
    protected BAMessage quotedMessage;
    protected MessageListLoader messageLoader;
    @BindView(R.id.chat_recyclerView)
    RecyclerView chatRecyclerView;
    protected ChatAdapter chatAdapter;
    public List<MeetingGroup> callBannerUserList;
    public boolean isMute;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * 0 for typing, 1 for the hold-to-record button; changeInputFunBtn flips it.
     */
    protected int inputMode;
    /**
     * These two flags let the smiley and function buttons toggle their panels; hideAllPanels
     * clears both.
     */
    private boolean smileyPanelOpen;
    private boolean funPanelOpen;
    /**
     * -1 until loadEarlierMessages runs, then the number of messages in the last page it loaded.
     */
    private int lastMessageCount;
    /**
     * Tab bar clicks hide all GIF panels and the emoji panel, then show the one for the tapped
     * position, with 0 meaning the emoji panel and n meaning gridPanels.get(n - 1); the position
     * is kept so showSmileyPanel reopens the same tab.
     */
    ExpressionClickListener tabSelectListener = new ExpressionClickListener() {
        @Override
        public void onExpressionClick(View v, int position) {
            currentPanelIndex = position;
            hideGridPanels();
            smileyPanel.getRootView().setVisibility(View.GONE);
            if (position == 0) {
                smileyPanel.getRootView().setVisibility(View.VISIBLE);
            } else {
                gridPanels.get(position - 1).getRootView().setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Starts in text mode with a mention pending and the last page count unknown (-1); views and
     * panels are created later in onCreate.
     */
    public BABaseChatActivity() {
        inputMode = 0;
        gridPanels = new ArrayList<>();
        tabIcons = new ArrayList<>();
        imageNameArrays = new ArrayList<>();
        mentionPending = true;
        callBannerUserList = new ArrayList<>();
        isMute = false;
        lastMessageCount = -1;
    }

    /**
     * Routes results from the screens started here. While muted, every result is dropped with a
     * toast, including the camera cleanup on cancel. A non-OK result only clears the camera path
     * and returns; an OK result is handled per request code and then scrolls to the bottom and
     * closes all panels, unless its case returned early.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.isMute) {
            ToastUtils.showToastRes(R.string.im_you_have_been_muted);
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case SEND_IMAGE_CAPTURE:
                        try {
                            // The photo is read from cameraImagePath, not from the result intent.
                            // It is announced to the media scanner, compressed into
                            // StoragePaths.photoDir, and the compressed copy goes to
                            // onFileReturned; any failure is only logged.
                            if (FileUtils.isFileExists(cameraImagePath)) {
                                String savedPath = cameraImagePath;
                                Uri uri = AppUtils.getUriForFile(this, new File(savedPath));
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                this.sendBroadcast(mediaScanIntent);
                                // Cleared once the file is known to exist and before compressing,
                                // so a failed compression leaves no stale path behind.
                                cameraImagePath = null;
                                String backupPath = new ImageCompressor(this).setDestinationPath(StoragePaths.photoDir).compressToFile(new File(savedPath)).getPath();
                                onFileReturned(backupPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SEND_FUN_JING:
                        // The picked path comes in the filepath extra and goes to the image hook.
                        String filePath = data.getStringExtra("filepath");
                        this.onPathSelected(filePath);
                        break;
                    case SEND_NORMAL_FILE:
                        try {
                            String path;
                            // The document URI is turned into a file path by a different FileUtils
                            // helper on Q and later, on KitKat to P, and on older versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                path = FileUtils.getPathFromUri(this.chatContext, data.getData());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                path = FileUtils.getPathFromIntent(this.chatContext, data);
                            } else {
                                path = FileUtils.getPathFromIntentLegacy(this.chatContext, data);
                            }
                            // Images go to the image hook; every other file goes to the typed hook
                            // with type 0.
                            if (FileTypeUtils.isImageFile(path)) {
                                this.onPathSelected(path);
                            } else {
                                this.onPathSelectedWithType(path, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SEND_VIDEO_FILE:
                        // BAShootActivity returns its recording in SHOOT_PATH; it is sent only if
                        // the file exists, as type 4, the type pickImages also uses for non-image
                        // media.
                        String path = data.getStringExtra("SHOOT_PATH");
                        if (FileUtils.isFileExists(path)) {
                            this.onPathSelectedWithType(path, 4);
                        }
                        break;
                    case SEND_TRANS_MSG:
                        break;
                    case SEND_FUN_AT:
                        String info = data.getStringExtra("selectResult");
                        // The all-members value is recorded with the localized all-members name
                        // and inserted as that name plus a space; the break here skips the user
                        // lookup below.
                        if (info.equals("00000000")) {
                            this.mentionTarget = "00000000" + ";" + this.getString(R.string.im_all_member);
                            this.mentionType = 1;
                            this.insertTextAtCursor(this.getString(R.string.im_all_member) + ' ');
                            break;
                        }

                        // Only the first id of the comma-separated result is used. Example: result
                        // "u7,u9" looks up u7; if u7 is named Ann, mentionTarget becomes "u7;Ann"
                        // and "Ann " is inserted at the cursor, where onTextChanged records it as
                        // a type 1 span.
                        String[] array = info.split(",");
                        if (array.length != 0) {
                            com.bellelin.basdk.data.BAUser entity = BADataHelper.getUserById(this, array[0]);
                            if (entity != null) {
                                this.mentionTarget = entity.getID() + ";" + entity.getName();
                                this.mentionType = 1;
                                this.insertTextAtCursor(entity.getName() + ' ');
                            }
                        }
                        break;
                    case SEND_FUN_SHARP:
                        // Same as SEND_FUN_AT without the all-members value, but the span is
                        // recorded with type 2.
                        info = data.getStringExtra("selectResult");
                        array = info.split(",");
                        if (array.length != 0) {
                            com.bellelin.basdk.data.BAUser entity = BADataHelper.getUserById(this, array[0]);
                            if (entity != null) {
                                this.mentionTarget = entity.getID() + ";" + entity.getName();
                                this.mentionType = 2;
                                this.insertTextAtCursor(entity.getName() + ' ');
                            }
                        }
                        break;
                    case OPEN_SETTING_ACTIVITY:
                        String groupName = data.getStringExtra("groupName");
                        boolean isExit = data.getBooleanExtra("isExit", false);
                        // Leaving the group finishes this screen and returns before the scroll and
                        // panel reset below.
                        if (isExit) {
                            this.finish();
                            return;
                        }
                        if (!TextUtils.isEmpty(groupName)) {
                            // titleName comes from the base activity's title bar; an empty name
                            // keeps the current title.
                            titleName.setText(groupName);
                        }
                        break;
                    case SEND_AV_CALL:
                        // After a call screen returns, the list is reloaded from the database so
                        // anything stored during the call is shown.
                        reloadMessages();
                        break;
                    case SEND_LOCATION_MSG:
                        BAAddressBean addressBean = (BAAddressBean) data.getSerializableExtra("Location");
                        sendLocation(addressBean);
                        break;
                    case SEND_HAND_IMAGE:
                        // With ensure_back set, the gallery is opened instead of sending the drawn
                        // image path.
                        boolean zuJi = data.getBooleanExtra("ensure_back", false);
                        if (zuJi) {
                            pickImages();
                        } else {
                            this.onPathSelected(data.getStringExtra("hand_image_path"));
                        }
                        break;
                    case SEND_FUN_JING_SELECT:
                        // The chosen path is passed back to the caller in the filepath extra and
                        // this screen finishes.
                        String filepath = data.getStringExtra("filepath");
                        Intent intent_ = new Intent();
                        intent_.putExtra("filepath", filepath);
                        setResult(RESULT_OK, intent_);
                        finish();
                        break;
                    case CHOOSE_VOICE_MEMBERS:
                        IMApplication app = (IMApplication) getApplication();
                        // A call already running blocks starting a group call and returns before
                        // the scroll.
                        if (app.getInCalling()) {
                            ToastUtils.showToastRes(R.string.in_call_please_finish);
                            return;
                        }
                        String result = data.getStringExtra("selectResult");
                        // The selected members start a multi-party call in CREATE state for this
                        // group; its result returns as SEND_AV_CALL, which reloads the list.
                        if (result != null) {
                            Intent intent = new Intent(chatContext, MultiplayerNewCallActivity.class);
                            intent.putExtra("GROUP_ID", chatTarget.getID());
                            intent.putExtra("CALL_STATUS", "CREATE");
                            intent.putExtra("INVITE_MEMBERS", result);
                            startActivityForResult(intent, SEND_AV_CALL);
                        }
                        break;
                }
            } else {
                switch (requestCode) {
                    // Only the camera request needs cleanup on cancel; every non-OK result returns
                    // without scrolling.
                    case SEND_IMAGE_CAPTURE:
                        cameraImagePath = null;
                }
                return;
            }

            this.scrollToBottom();
            this.hideAllPanels(true);
        }
    }

    /**
     * Looks up the file path of a content URI through the _data column of its first row, so the
     * query must return at least one row; managedQuery leaves closing the cursor to the activity.
     */
    public String getPath(Uri uri) {
        String[] projection = {"_data"};
        Cursor cursor = this.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Sends a location as a file message whose data is latitude, longitude, address and name
     * joined by semicolons, e.g. "31.2;121.5;Main St 1;Office", with the localized location text
     * as body. The message is shown first, then saved, then sent by id through the person or group
     * call that fits the target. Nothing happens without a chat target or when building returns
     * null.
     */
    private void sendLocation(BAAddressBean loc) {
        if (this.chatTarget == null) {
            return;
        }
        String data = loc.getLatitude() + ";" + loc.getLongitude() + ";" + loc.getAddress() + ";" + loc.getName();
        String locationMsg = this.getString(R.string.im_text_location_msg);
        if (this.chatTarget instanceof com.bellelin.basdk.data.BAUser) {
            BAMessage message = BAIMManager.getInstance().buildFileMsg(data, (com.bellelin.basdk.data.BAUser) chatTarget, locationMsg);
            if (null != message) {
                chatAdapter.addMessage(message);
                chatAdapter.notifyDataSetChanged();
                BAIMManager.getInstance().saveMessage(message);
                BAIMManager.getInstance().sendTextMessage(message.getId());
            }
        } else {
            BAGroup groupEntity = (BAGroup) chatTarget;
            BAMessage message = BAIMManager.getInstance().buildGroupFileMsg(data, groupEntity, locationMsg);
            if (null != message) {
                chatAdapter.addMessage(message);
                chatAdapter.notifyDataSetChanged();
                BAIMManager.getInstance().saveMessage(message);
                BAIMManager.getInstance().sendGroupText(message.getId());
            }
        }
    }

    /**
     * Inflates the chat layout before ButterKnife binds the fields, then puts the emoji panel at
     * index 0 of the panel container and links that container, the function button and the input
     * through the KPSwitch helpers so panels and keyboard switch against each other. Listeners are
     * not registered here; setupListeners does that once the adapter exists.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_chat);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chat_title));
        titleLayout = (LinearLayout) findViewById(R.id.rl_search_view);
        VoicePlayerManager.getInstance().init();
        this.mentionSpanManager = new RichText();
        this.emojiManager = EmojiManager.getInstance();
        this.smileyPanel = new SmileyPanel(this, 0, this.emojiManager.getEmojiList(), (List) null);
        this.smileyPanel.setItemClickListener(this);
        this.llSmileyAndFunction.setIgnoreRecommendHeight(true);
        this.llSmileyAndFunction.addView(this.smileyPanel.getRootView(), 0);
        cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(this, this.llSmileyAndFunction);
        cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(this.llSmileyAndFunction, this.viChatFunBtn, this.etChatInput);
        this.chatInputHelper = new ChatInputHelper(this);
        this.rbPressToRecord.setAudioRecord(new AudioRecorder());
        this.layout.setBackgroundColor(getResources().getColor(R.color.colorActivityBackground));
        this.newMessageComeView.setOnClickListener(v -> onNewMessageClick(v));
    }

    /**
     * Jumps straight to the last message and hides the new-message indicator; does nothing until
     * the list and adapter exist.
     */
    private void onNewMessageClick(View view) {
        if (chatRecyclerView != null && chatAdapter != null) {
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            newMessageComeView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one GIF panel and tab per subfolder of the gifexpression assets, in sorted name order
     * so tab positions are stable. Each panel's view is added to the panel container and its icon
     * to tabIcons at the same index as in gridPanels; setupTabRecycler then puts the default icon
     * in front. With no themes, the tab bar is not set up.
     */
    protected void loadGifExpressions() {
        String[] themes = AppUtils.listAssets(this.chatContext, gifExpressionDir);
        if (themes != null && themes.length != 0) {
            Arrays.sort(themes);
            int themeCount = themes.length;

            for (int themeIndex = 0; themeIndex < themeCount; ++themeIndex) {
                // The list shown in the panel and the path list used on a tap are fetched
                // separately, so both must list the theme's files in the same order for a tap to
                // send the right file.
                List gifList = AppUtils.listGifAssets(this.chatContext, gifExpressionDir + "/" + themes[themeIndex]);

                final List<String> assetPaths = AppUtils.listGifAssetPaths(this.chatContext, gifExpressionDir + "/" + themes[themeIndex]);
                // Copies the theme's files to storage in the background ahead of any tap.
                preloadGifAssets(assetPaths);
                SmileyPanel smileyPanel = new SmileyPanel(this, 3, gifList);
                this.llSmileyAndFunction.addView(smileyPanel.getRootView());
                this.gridPanels.add(smileyPanel);
                this.tabIcons.add(AppUtils.loadAssetDrawable(this.chatContext, gifExpressionDir + "/" + themes[themeIndex] + "/" + gifIconFileName));
                smileyPanel.setItemClickListener(new SmileyPanel.SmileyItemListener() {
                    @Override
                    public void onGridItemClickListener(int index, int position, boolean isDelete) {
                        // The file name is the asset path with slashes turned into underscores,
                        // the same name preloadGifAssets uses; e.g. gifexpression/cats/1.gif
                        // becomes gifexpression_cats_1.gif. The tap writes the file itself through
                        // saveStreamToFile, so it does not wait on the preload, and then sends it
                        // as an image path.
                        String fileName = assetPaths.get(position).replace("/", "_");
                        try {
                            String filePath = AppUtils.saveStreamToFile(fileName, getAssets().open(assetPaths.get(position)));
                            BABaseChatActivity.this.onPathSelected(filePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            this.setupTabRecycler();
        }
    }

    /**
     * Copies each given asset to a file named the way the GIF tap handler names it, on an
     * AsyncTask background thread; a file that fails is logged and the loop goes on with the next
     * one.
     */
    protected void preloadGifAssets(final List<String> assetPaths) {
        (new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                for (int i = 0; i < assetPaths.size(); ++i) {
                    try {
                        AppUtils.saveStreamToFile(assetPaths.get(i).replace("/", "_"),
                                BABaseChatActivity.this.getAssets().open(assetPaths.get(i)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }).execute();
    }

    protected void setupTabRecycler() {
        // the default emoji tab comes first
        this.tabIcons.add(0, this.chatContext.getResources().getDrawable(R.drawable.im_default_enjoy));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The tab bar stays hidden until the smiley panel opens.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, this.tabIcons);
        expressionAdapter.setExpressionListener(this.tabSelectListener);
        this.recyclerView.setAdapter(expressionAdapter);
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Registers the input, panel, list and title bar listeners. chatAdapter must already exist,
     * since the select-count and revoke-edit listeners are set on it here, and titleBack,
     * titleLeftFun and titleRightFun1 come from the base activity's title bar set up in onCreate.
     */
    protected void setupListeners() {
        this.ivInputFunBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The lowest bit of the account's getMsgAce value blocks file sending, and the
                // voice-input switch is refused under the same bit.
                if ((ImConfig.getInstance().getMsgAce() & 1) != 0) {
                    ToastUtils.showToastRes(R.string.im_forbid_send_file);
                } else {
                    AppUtils.hideKeyboard(BABaseChatActivity.this);
                    BABaseChatActivity.this.changeInputFunBtn();
                }
            }
        });
        this.ivSmileyBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each button toggles its own panel: a second tap closes all panels and the
                // keyboard, and opening one panel closes the other.
                if (smileyPanelOpen) {
                    BABaseChatActivity.this.hideAllPanels(true);
                } else {
                    BABaseChatActivity.this.showSmileyPanel();
                }
            }
        });
        this.viChatFunBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (funPanelOpen) {
                    BABaseChatActivity.this.hideAllPanels(true);
                } else {
                    BABaseChatActivity.this.showFunPanel();
                }

            }
        });
        this.etChatInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input scrolls to the newest message and closes any open panel, since
                // the keyboard takes their place.
                scrollToBottom();
                if (funPanelOpen) {
                    hideAllPanels(true);
                }
                if (smileyPanelOpen) {
                    hideAllPanels(true);
                }
            }
        });
        // Touches on the list layout and bottom bar close panels and the keyboard, while a touch
        // on the input closes panels but keeps the keyboard (see onTouch).
        this.layout.setOnClickListener(this);
        this.layout.setOnTouchListener(this);
        this.etChatInput.setOnTouchListener(this);
        this.rlChatBottom.setOnTouchListener(this);
        this.etChatInput.addTextChangedListener(this);
        this.rbPressToRecord.setRecordListener(new BARecordButton.RecordListener() {
            // The recorded file goes to the onVoiceRecorded hook before the list scrolls to the
            // bottom.
            public void onRecordFinished(String filePath) {
                BABaseChatActivity.this.onVoiceRecorded(filePath);
                scrollToBottom();
            }

            public void onRequestPermission() {
                // Storage access is asked first and record audio only after it is granted; only
                // when both are granted does the record button's permissionPending become false.
                PermissionUtil.requestPermission(BABaseChatActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", BABaseChatActivity.this.getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                    public void onGranted() {
                        PermissionUtil.requestPermission((Activity) chatContext, "android.permission.RECORD_AUDIO", getString(R.string.im_recording), 1004, new PermissionUtil.PermissionCallback() {
                            public void onGranted() {
                                rbPressToRecord.permissionPending = false;
                            }
                        });
                    }
                });
            }
        });

        this.etChatInput.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // A key listener runs before the
                // EditText applies the key, so the emptiness check below sees the text before this
                // backspace. The quoted message is therefore dropped only when backspace is
                // pressed on an already empty field.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int start = etChatInput.getSelectionStart();
                    if (start == etChatInput.getSelectionEnd()) {
                        // delete a whole mention span at once
                        int len = mentionSpanManager.getSpanLengthEndingAt(start);
                        // -1 means no mention span ends at the cursor. Example: with "hi Ann " and
                        // the cursor at 7 after a 4-character span, 3 to 7 is removed in one step;
                        // returning true keeps the EditText from deleting another character.
                        if (len != -1) {
                            etChatInput.getText().delete(start - len, start);
                            return true;
                        }
                    }
                    if (TextUtils.isEmpty(etChatInput.getText())) {
                        llMsgOriginal.setVisibility(View.GONE);
                        tvMsgOriginal.setText("");
                        quotedMessage = null;
                    }
                }
                return false;
            }
        });

        this.etChatInput.setOnSelectionChangeListener(new BAEditText.OnSelectionChangeListener() {
            public void selectionChanged(int selStart, int selEnd) {
                // Lets RichText move a selection that cuts into a mention span out to the span's
                // edges; the selection is set only when the adjusted range differs from the
                // current one.
                RichText.Selection orig = mentionSpanManager.new Selection();
                orig.start = etChatInput.getSelectionStart();
                orig.end = etChatInput.getSelectionEnd();
                RichText.Selection adj = mentionSpanManager.adjustSelection(orig);
                if (adj.start != orig.start || adj.end != orig.end) {
                    etChatInput.setSelection(adj.start, adj.end);
                }
            }
        });

        this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Pull-to-refresh loads the next page of older messages; loadEarlierMessages ends
                // the refresh itself.
                loadEarlierMessages();
            }
        });

        titleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In multi-select mode the back button cancels the selection and restores the
                // normal bars instead of leaving the chat.
                if (selectMode == 2) {
                    chatAdapter.clearSelection();
                    exitMultiSelect();
                    chatAdapter.setSelectMode(selectMode);
                    chatAdapter.notifyDataSetChanged();
                } else {
                    onBackPressed();
                }
            }
        });

        tvDeleteMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode == 2) {
                    // The confirm dialog receives the adapter's own selection list and copies it
                    // before exitMultiSelect empties it.
                    if (chatAdapter.getSelectedMessages() != null && chatAdapter.getSelectedMessages().size() > 0) {
                        showDeleteDialog(chatAdapter.getSelectedMessages());
                    }
                }
            }
        });

        tv_chatMergeForwarding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showForwardMenu();
            }
        });

        chatAdapter.setSelectCountListener(new ChatAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(int count) {
                // Multi-select is entered when the adapter reports a count of 2: the title bar's
                // side buttons and the input bar are hidden, the delete and forward bar is shown,
                // and back becomes a text-only cancel button.
                if (count == 2) {
                    selectMode = 2;
                    titleLeftFun.setVisibility(View.GONE);
                    titleRightFun1.setVisibility(View.GONE);
                    rlChatBottom.setVisibility(View.GONE);
                    rlMore.setVisibility(View.VISIBLE);
                    titleBack.setText(R.string.im_text_cancel);
                    titleBack.setCompoundDrawables(null, null, null, null);
                }
            }
        });

        chatAdapter.setRevokeEditListener(new ChatAdapter.OnRevokeEditListener() {
            @Override
            public void onRevokeEdit(BAMessage message) {
                // A revoked message marked as editable is put back into the input: with exactly
                // one attachment, the text in its getFileMd5 field is set as emoji-rendered text
                // with the cursor at the end. If the input then has text, toggleKeyboard opens the
                // keyboard 100 ms later.
                final List<BAAttach> attach = BAUtils.parseAttachments(message);
                if (attach.size() == 1) {
                    CharSequence result = EmojiManager.getInstance().toSpannable(attach.get(0).getFileMd5());
                    etChatInput.setFocusable(true);
                    etChatInput.setText(EmojiManager.getInstance().toSpannable(result));
                    etChatInput.setSelection(result.length());
                }
                if (etChatInput.getText() != null && etChatInput.getText().length() > 0) {
                    etChatInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleKeyboard(true);
                        }
                    }, 100L);
                }
            }
        });

        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list got shorter at the bottom, as when the keyboard or a panel opens; the
                // last item is scrolled back into view after the current layout pass, using the
                // index taken when the change happened.
                if (bottom < oldBottom) {
                    int pos = chatAdapter.getItemCount() - 1;
                    chatRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            View yourRecyclerLastView = ((LinearLayoutManager) Objects.requireNonNull(chatRecyclerView.getLayoutManager())).findViewByPosition(pos);
                            // With a negative offset equal to the item's height, the layout
                            // manager closes the gap after the last item, so that item ends at the
                            // bottom edge; -1000000 is used when the last item has no view yet.
                            int offset = -1000000;
                            if (yourRecyclerLastView != null) {
                                offset = -yourRecyclerLastView.getHeight();
                            }
                            ((LinearLayoutManager) Objects.requireNonNull(chatRecyclerView.getLayoutManager())).scrollToPositionWithOffset(pos, offset);
                            if (newMessageComeView.getVisibility() == View.VISIBLE) {
                                newMessageComeView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops at the bottom, the new-message indicator is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isSlideToBottom()) {
                        newMessageComeView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Replaces the whole input with the text rendered through EmojiManager; like any change, this
     * runs afterTextChanged and so saves the draft.
     */
    public void setEditText(String text) {
        this.etChatInput.setText(EmojiManager.getInstance().toSpannable(text));
    }

    /**
     * Replaces the selected range with the given text, or inserts it at the cursor, and moves the
     * cursor after it. Example: "hello" with 1 to 3 selected and input "X" becomes "hXlo" with the
     * cursor at 2.
     */
    protected void insertAtCursor(CharSequence input) {
        int selectionStart = this.etChatInput.getSelectionStart();
        int selectionEnd = this.etChatInput.getSelectionEnd();
        if (selectionStart != selectionEnd) {
            this.etChatInput.getText().delete(selectionStart, selectionEnd);
        }

        this.etChatInput.getText().insert(selectionStart, input);
        this.etChatInput.setSelection(selectionStart + input.length());
    }

    /**
     * Same replacement for plain text such as a mention name, and marks a mention as pending; the
     * mention type and target set by the caller are applied by onTextChanged during the insert.
     */
    protected void insertTextAtCursor(String input) {
        int selectionStart = this.etChatInput.getSelectionStart();
        int selectionEnd = this.etChatInput.getSelectionEnd();
        if (selectionStart != selectionEnd) {
            this.etChatInput.getText().delete(selectionStart, selectionEnd);
        }

        this.etChatInput.getText().insert(selectionStart, input);
        this.etChatInput.setSelection(selectionStart + input.length());
        this.mentionPending = true;
    }

    /**
     * Sends a backspace to the input for the emoji panel's delete cell. Calling onKeyDown directly
     * bypasses the OnKeyListener set in setupListeners, so its whole-mention deletion does not
     * apply to this cell.
     */
    protected void deleteLastChar() {
        this.etChatInput.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Receives the path of an image to send: from the gallery, a GIF tap, a drawn image, a picked
     * image file or a SEND_FUN_JING result. Empty here; nothing is sent unless a subclass
     * overrides it.
     */
    protected void onPathSelected(String abs_path) {
    }

    /**
     * Receives a non-image path with a type: 0 for a picked file, 4 for a shot video or other
     * non-image gallery media. Empty here.
     */
    protected void onPathSelectedWithType(String abs_path, int type) {
    }

    /**
     * Receives the compressed camera photo; empty here.
     */
    protected void onFileReturned(String abs_path) {
    }

    /**
     * Receives the voice recording from the record button; empty here.
     */
    protected void onVoiceRecorded(String abs_path) {
    }

    /**
     * Switches between typing and holding to record. Voice mode hides the input, smiley and send
     * buttons and shows the function button; text mode shows send or the function button by
     * whether the input is empty, the same rule afterTextChanged applies.
     */
    public void changeInputFunBtn() {
        if (this.inputMode == 0) {
            this.inputMode = 1;
            this.rbPressToRecord.setVisibility(View.VISIBLE);
            this.rlChatInput.setVisibility(View.GONE);
            this.ivSmileyBtn.setVisibility(View.GONE);
            this.btnChatSend.setVisibility(View.GONE);
            this.viChatFunBtn.setVisibility(View.VISIBLE);
            this.ivInputFunBtn.setImageResource(R.drawable.im_chat_bottom_text);
        } else {
            this.inputMode = 0;
            this.rbPressToRecord.setVisibility(View.GONE);
            this.rlChatInput.setVisibility(View.VISIBLE);
            this.ivSmileyBtn.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(this.etChatInput.getText().toString())) {
                this.btnChatSend.setVisibility(View.GONE);
                this.viChatFunBtn.setVisibility(View.VISIBLE);
            } else {
                this.btnChatSend.setVisibility(View.VISIBLE);
                this.viChatFunBtn.setVisibility(View.GONE);
            }
            this.ivInputFunBtn.setImageResource(R.drawable.im_chat_bottom_voice);
        }
    }

    /**
     * A click on the list layout closes all panels and the keyboard.
     */
    public void onClick(View view) {
        this.hideAllPanels(true);
    }

    /**
     * A touch on the input closes panels but leaves the keyboard; any other registered view closes
     * both. Returning false lets the touch go on to the view's normal handling.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.equals(this.etChatInput)) {
            this.hideAllPanels(false);
        } else {
            this.hideAllPanels(true);
        }

        return false;
    }

    /**
     * Hides every panel, the GIF panels and the tab bar, and resets both toggle buttons and flags.
     * With hideSoft, the panel container and the keyboard are hidden too through KPSwitch and
     * AppUtils; without it, only the panels inside the container are hidden.
     */
    protected void hideAllPanels(boolean hideSoft) {
        if (null != this.smileyPanel) {
            this.smileyPanel.getRootView().setVisibility(View.GONE);
        }

        if (null != this.extraPanel) {
            this.extraPanel.getRootView().setVisibility(View.GONE);
        }

        if (null != this.funPanel) {
            this.funPanel.getRootView().setVisibility(View.GONE);
        }

        if (null != this.recyclerView) {
            this.recyclerView.setVisibility(View.GONE);
        }

        this.hideGridPanels();
        if (hideSoft) {
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(this.llSmileyAndFunction);
            AppUtils.hideKeyboard(this);
        }

        this.ivSmileyBtn.setImageResource(R.drawable.im_chat_bottom_smiley_closed);
        this.viChatFunBtn.setImageResource(R.drawable.im_chat_bottom_fun_closed);
        this.smileyPanelOpen = false;
        this.funPanelOpen = false;
    }

    /**
     * Hides the emoji, GIF and tab views and resets the smiley button, leaving the container, the
     * keyboard and the function panel as they are; showFunPanel uses it to switch panels.
     */
    protected void hideSmileyPanel() {
        if (null != this.smileyPanel) {
            this.smileyPanel.getRootView().setVisibility(View.GONE);
        }

        if (null != this.extraPanel) {
            this.extraPanel.getRootView().setVisibility(View.GONE);
        }

        if (null != this.recyclerView) {
            this.recyclerView.setVisibility(View.GONE);
        }

        this.hideGridPanels();
        this.ivSmileyBtn.setImageResource(R.drawable.im_chat_bottom_smiley_closed);
        this.smileyPanelOpen = false;
    }

    /**
     * Counterpart for the function panel, used by showSmileyPanel to switch panels.
     */
    protected void hideFunPanel() {
        if (null != this.funPanel) {
            this.funPanel.getRootView().setVisibility(View.GONE);
        }

        this.viChatFunBtn.setImageResource(R.drawable.im_chat_bottom_fun_closed);
        this.funPanelOpen = false;
    }

    protected void hideGridPanels() {
        for (SmileyPanel gridPanel : this.gridPanels) {
            if (null != gridPanel) {
                gridPanel.getRootView().setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hides the function panel and keyboard, then shows the container with the tab chosen last
     * (currentPanelIndex) and the tab bar, and marks the smiley panel open.
     */
    private void showSmileyPanel() {
        this.hideFunPanel();
        AppUtils.hideKeyboard(this);
        this.llSmileyAndFunction.setVisibility(View.VISIBLE);
        if (this.currentPanelIndex == 0) {
            this.smileyPanel.getRootView().setVisibility(View.VISIBLE);
        } else {
            this.gridPanels.get(this.currentPanelIndex - 1).getRootView().setVisibility(View.VISIBLE);
        }

        this.recyclerView.setVisibility(View.VISIBLE);
        this.ivSmileyBtn.setImageResource(R.drawable.im_chat_bottom_smiley_opened);
        this.smileyPanelOpen = true;
    }

    /**
     * Hides the emoji side and the keyboard, then shows the container and the function panel;
     * funPanel must have been built by showFunctionPanel first.
     */
    private void showFunPanel() {
        this.hideSmileyPanel();
        AppUtils.hideKeyboard(this);
        this.llSmileyAndFunction.setVisibility(View.VISIBLE);
        this.funPanel.getRootView().setVisibility(View.VISIBLE);
        this.viChatFunBtn.setImageResource(R.drawable.im_chat_bottom_fun_opened);
        this.funPanelOpen = true;
    }

    /**
     * panelIndex matches the type each SmileyPanel was built with. 0 is emoji (is_end means the
     * delete cell), 1 does nothing here, and 2 is the function panel, whose item maps to a
     * drawable id dispatched by onFunctionSelected. GIF panels (type 3) have their own listener.
     */
    public void onGridItemClickListener(int panelIndex, int itemIndex, boolean is_end) {
        if (panelIndex == 0) {
            if (is_end) {
                this.deleteLastChar();
            } else {
                this.insertAtCursor(this.emojiManager.getEmoji(itemIndex));
            }
        } else if (panelIndex != 1) {
            if (panelIndex == 2) {
                int msgTpe = this.functionListSource.getFunctionId(itemIndex);
                this.onFunctionSelected(msgTpe);
            }
        }
    }

    /**
     * Sending needs both a network and an online session; otherwise a toast is shown and false
     * returned. The image, camera, file, voice and video items check it; shoot, location, meeting
     * and vote do not.
     */
    protected boolean isReadyToSend() {
        boolean result = BAUtils.isNetworkAvailable(this) && BAIMManager.getInstance().isOnline();
        if (!result) {
            ToastUtils.showToastRes(R.string.im_user_not_login_or_network_unavailable);
        }

        return result;
    }

    /**
     * Shows a bottom menu with the first two forward types from the string array; the tapped index
     * goes to onForwardMenuSelected, where 0 forwards messages one by one and 1 merges them into
     * one record.
     */
    private void showForwardMenu() {
        String[] forwardTyeps = getResources().getStringArray(R.array.im_forward_type_array);
        BottomMenuDialog popupMenu = new BottomMenuDialog(chatContext);
        popupMenu.addItem(forwardTyeps[0], R.color.colorPopupItemEnable)
                .addItem(forwardTyeps[1], R.color.colorPopupItemEnable)
                .setOnItemClickListener(indx -> onForwardMenuSelected(indx)).show();
    }

    private void onForwardMenuSelected(int indx) {
        switch (indx) {
            case 0:
                // At most six messages can be forwarded one by one; above that, a toast is shown
                // and multi-select stays on.
                if (chatAdapter.getSelectedMessages().size() > 6) {
                    ToastUtils.showToast(getString(R.string.im_forwarding_max_supports_six));
                    break;
                }

                // A null result from filterForwardable means the selection holds a type that
                // cannot be forwarded.
                if (BAIMManager.getInstance().filterForwardable(chatAdapter.getSelectedMessages()) == null) {
                    ToastUtils.showToast(getString(R.string.im_forward_list_only_support));
                    return;
                }
                // Sorts the adapter's selection in place by date, oldest first, so the forward
                // order follows the chat rather than the tap order.
                Collections.sort(chatAdapter.getSelectedMessages(), new Comparator() {
                    @Override
                    public int compare(Object msg1, Object msg2) {
                        return compareByDate((BAMessage) msg1, (BAMessage) msg2);
                    }

                    public int compareByDate(BAMessage msg1, BAMessage msg2) {
                        return msg1.getDate(true).compareTo(msg2.getDate(true));
                    }
                });
                // The target picker is started before exitMultiSelect, which empties the same
                // selection list that is put into the intent.
                Intent intent = new Intent(chatContext, SendToActivity.class);
                intent.putExtra("forwardMsgList", chatAdapter.getSelectedMessages());
                chatContext.startActivity(intent);
                exitMultiSelect();
                chatAdapter.setSelectMode(selectMode);
                chatAdapter.notifyDataSetChanged();
                break;
            case 1:
                // Merging needs at least two messages.
                if (chatAdapter.getSelectedMessages().size() < 2) {
                    ToastUtils.showToast(getString(R.string.im_forwarding_min_supports_two));
                    return;
                }
                // Record title: in a person chat, own name, the localized "and", the peer's name
                // and the chat-record word; in a group, the group name and the chat-record word.
                String title = chatTarget instanceof com.bellelin.basdk.data.BAUser ? ImConfig.getInstance().getUserName() + getString(R.string.im_and) + chatTarget.getName() + getString(R.string.im_chat_record) : chatTarget.getName() + getString(R.string.im_chat_record);
                String msgString = BAIMManager.getInstance().mergeForward(title, chatAdapter.getSelectedMessages());
                // An empty merge result means the selection has types that cannot be merged.
                if (TextUtils.isEmpty(msgString)) {
                    ToastUtils.showToast(getString(R.string.im_merge_forward_only_supports));
                    return;
                }
                exitMultiSelect();
                chatAdapter.setSelectMode(selectMode);
                chatAdapter.notifyDataSetChanged();
                Intent intent1 = new Intent(chatContext, SendToActivity.class);
                intent1.putExtra("mergeMsg", msgString);
                chatContext.startActivity(intent1);
                break;

        }
    }

    /**
     * Acts on the drawable id of a tapped function item. Burn and sign items swap the function
     * panel for their sub-items and set the hint and mode; the others check account flags, network
     * and permissions in turn, then open a picker, the camera, a call, a meeting or the vote page.
     * Permission requests use 1000 for camera, 1002 for storage, 1003 for location and 1004 for
     * audio, each asked only after the previous one is granted.
     */
    protected void onFunctionSelected(int drawableId) {
        switch (drawableId) {
            case R.drawable.im_chat_func_burn:
                // Burn mode shows only the burn-off and image items, so only images can be chosen
                // while it lasts.
                ArrayList<Integer> burnIcons = new ArrayList<Integer>(1);
                burnIcons.add(R.drawable.im_chat_func_burn_off);
                burnIcons.add(R.drawable.im_chat_func_image);
                showSubFunctions(burnIcons);
                this.etChatInput.setHint(R.string.im_text_burn_enter);
                this.burnMode = true;
                break;
            case R.drawable.im_chat_func_burn_off:
                // Turning a mode off restores the full function list and clears the hint.
                showSubFunctions(this.getFunctionIcons());
                this.etChatInput.setHint("");
                this.burnMode = false;
                break;
            case R.drawable.im_chat_func_sgin:
                // Sign mode shows only its own off item.
                ArrayList<Integer> signIcons = new ArrayList<Integer>(1);
                signIcons.add(R.drawable.im_chat_func_sign_off);
                showSubFunctions(signIcons);
                this.etChatInput.setHint(R.string.im_text_sign_enter);
                this.signMode = true;
                break;
            case R.drawable.im_chat_func_sign_off:
                showSubFunctions(this.getFunctionIcons());
                this.etChatInput.setHint("");
                this.signMode = false;
                break;
            case R.drawable.im_chat_func_image:
                if ((ImConfig.getInstance().getMsgAce() & 1) != 0) {
                    ToastUtils.showToastRes(R.string.im_forbid_send_file);
                } else {
                    if (!this.isReadyToSend()) {
                        return;
                    }
                    // Storage access is asked before opening the gallery; pickImages then asks for
                    // read access itself.
                    PermissionUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            pickImages();
                        }
                    });
                }
                break;
            case R.drawable.im_chat_func_photo:
                if ((ImConfig.getInstance().getMsgAce() & 1) != 0) {
                    ToastUtils.showToastRes(R.string.im_forbid_send_file);
                } else {
                    if (!this.isReadyToSend()) {
                        return;
                    }
                    PermissionUtil.requestPermission((Activity) chatContext, "android.permission.CAMERA", getString(R.string.im_text_take_photo), 1000, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PermissionUtil.requestPermission((Activity) chatContext, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // onActivityResult reads the photo from this path, not from
                                    // the result intent.
                                    cameraImagePath = AppUtils.startImageCapture((Activity) chatContext, BABaseChatActivity.SEND_IMAGE_CAPTURE);
                                }
                            });
                        }
                    });
                }
                break;
            case R.drawable.im_chat_func_shoot:
                // Video shooting is refused under the same file bit but is not gated on network;
                // it needs audio, camera and storage access before BAShootActivity opens.
                if ((ImConfig.getInstance().getMsgAce() & 1) != 0) {
                    ToastUtils.showToastRes(R.string.im_forbid_send_file);
                } else {
                    PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, getString(R.string.im_recording), 1004, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.CAMERA, getString(R.string.im_text_take_photo), 1000, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(BABaseChatActivity.this, BAShootActivity.class);
                                            startActivityForResult(intent, SEND_VIDEO_FILE);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                break;
            case R.drawable.im_chat_func_file:
                if ((ImConfig.getInstance().getMsgAce() & 1) != 0) {
                    ToastUtils.showToastRes(R.string.im_forbid_send_file);
                } else {
                    if (!this.isReadyToSend()) {
                        return;
                    }
                    PermissionUtil.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            pickFile();
                        }
                    });
                }
                break;
            case R.drawable.im_chat_func_location:
                // Location picking needs only coarse location; the chosen address comes back as
                // SEND_LOCATION_MSG.
                PermissionUtil.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.im_location), 1003, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent sendLocationIntent = new Intent(BABaseChatActivity.this, BASendLocationInfoActivity.class);
                        startActivityForResult(sendLocationIntent, SEND_LOCATION_MSG);
                    }
                });
                break;
            case R.drawable.im_chat_func_voice:
                // Voice calls are refused during a meeting, and when CallEngineHandler.callEnded
                // is set while CallEngineHandler.peerId is not this chat's target.
                if (MeetingManager.inMeeting) {
                    ToastUtils.showToast(getString(R.string.im_meeting_in_progress));
                    return;
                }
                if (CallEngineHandler.callEnded) {
                    if (!chatTarget.getID().equals(CallEngineHandler.peerId)) {
                        ToastUtils.showToast(getString(R.string.im_call_in_progress));
                        return;
                    }
                }

                // Client flag bit 0x20 or ACE bit 0x04 forbids voice calls; the video case below
                // uses 0x40 and 0x08.
                boolean isDisableClient = (ImConfig.getInstance().getClientFlag() & 0x20) != 0;
                boolean isDisableUser = (ImConfig.getInstance().getMsgAce() & 0x04) != 0;
                if (isDisableClient || isDisableUser) {
                    ToastUtils.showToastRes(R.string.im_forbid_voice_call);
                    return;
                }
                if (!this.isReadyToSend()) {
                    return;
                }
                if (chatTarget instanceof BAUser) {
                    // A person chat calls only a contact whose status is not 0; initRENMELIO runs
                    // when isRENMELIOInit is false, and the in-call check runs after the
                    // permissions are granted, right before the call screen starts.
                    if (BAIMManager.getInstance().getContactStatus(chatTarget.getID()) == 0) {
                        ToastUtils.showToastRes(R.string.im_other_side_not_online);
                        return;
                    }
                    if (!((IMApplication) getApplication()).isRENMELIOInit()) {
                        ((IMApplication) getApplication()).initRENMELIO();
                    }
                    PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, getString(R.string.im_recording), 1004, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.CAMERA, getString(R.string.im_text_take_photo), 1000, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            IMApplication app = (IMApplication) getApplication();
                                            if (app.getInCalling()) {
                                                ToastUtils.showToastRes(R.string.in_call_please_finish);
                                                return;
                                            }
                                            Intent intent = new Intent(chatContext, NewCallActivity.class);
                                            intent.putExtra("contactID", chatTarget.getID());
                                            intent.putExtra("isAudioOnly", true);
                                            intent.putExtra("isOutCall", true);
                                            startActivityForResult(intent, SEND_AV_CALL);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    // In a group chat, members are picked first, up to 8, with oneself excluded;
                    // the pick returns as CHOOSE_VOICE_MEMBERS, where the group call starts.
                    if (!((IMApplication) getApplication()).isRENMELIOInit()) {
                        ((IMApplication) getApplication()).initRENMELIO();
                    }
                    PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, getString(R.string.im_recording), 1004, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.CAMERA, getString(R.string.im_text_take_photo), 1000, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            IMApplication app = (IMApplication) getApplication();
                                            if (app.getInCalling()) {
                                                ToastUtils.showToastRes(R.string.in_call_please_finish);
                                                return;
                                            }
                                            Intent intent = new Intent(chatContext, BAGroupMembersActivity.class);
                                            intent.putExtra("selectMode", 4);
                                            intent.putExtra("contactID", chatTarget.getID());
                                            intent.putExtra("excludedIDs", ImConfig.getInstance().getUserId());
                                            intent.putExtra("intentMaxSelect", 8);
                                            startActivityForResult(intent, CHOOSE_VOICE_MEMBERS);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                break;
            case R.drawable.im_chat_func_video:
                if (MeetingManager.inMeeting) {
                    ToastUtils.showToast(getString(R.string.im_meeting_in_progress));
                    return;
                }
                if (CallEngineHandler.callEnded) {
                    if (!chatTarget.getID().equals(CallEngineHandler.peerId)) {
                        ToastUtils.showToast(getString(R.string.im_call_in_progress));
                        return;
                    }
                }

                boolean isDisableClientVideo = (ImConfig.getInstance().getClientFlag() & 0x40) != 0;
                boolean isDisableUserVideo = (ImConfig.getInstance().getMsgAce() & 0x08) != 0;
                if (isDisableClientVideo || isDisableUserVideo) {
                    ToastUtils.showToastRes(R.string.im_forbid_video_call);
                    return;
                }
                if (!this.isReadyToSend()) {
                    return;
                }
                // Video calls are offered for person chats only; in a group chat this case ends
                // after the checks.
                if (chatTarget instanceof BAUser && chatTarget != null) {
                    if (BAIMManager.getInstance().getContactStatus(chatTarget.getID()) == 0) {
                        ToastUtils.showToastRes(R.string.im_other_side_not_online);
                        return;
                    }
                    if (!((IMApplication) getApplication()).isRENMELIOInit()) {
                        ((IMApplication) getApplication()).initRENMELIO();
                    }
                    PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, getString(R.string.im_recording), 1004, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.CAMERA, getString(R.string.im_text_take_photo), 1000, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    PermissionUtil.requestPermission(BABaseChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            IMApplication app = (IMApplication) getApplication();
                                            if (app.getInCalling()) {
                                                ToastUtils.showToastRes(R.string.in_call_please_finish);
                                                return;
                                            }
                                            Intent intent = new Intent(chatContext, NewCallActivity.class);
                                            intent.putExtra("contactID", chatTarget.getID());
                                            intent.putExtra("isAudioOnly", false);
                                            intent.putExtra("isOutCall", true);
                                            startActivityForResult(intent, SEND_AV_CALL);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                break;
            case R.drawable.im_chat_func_meeting:
                // Opens meeting creation for this group with its id and name.
                Intent intent = new Intent(this, BACreateMeetingActivity.class);
                intent.putExtra("isMeeting", true);
                intent.putExtra("isGroupCreate", true);
                intent.putExtra("contactID", chatTarget.getID());
                intent.putExtra("title", chatTarget.getName());
                startActivity(intent);
                break;
            case R.drawable.im_chat_func_vote:
                // The vote page gets the group id and token filled in by openWebView.
                this.openWebView(voteUrlTemplate);
        }

    }

    /**
     * Scrolls to the message with the given id, loading older pages until it is present; a null or
     * empty id does nothing.
     */
    protected void scrollToMessageId(String mId) {
        if (mId != null && !mId.isEmpty()) {
            boolean outOfBounds = true;

            // keep loading older messages until the target message is in the list
            while (outOfBounds) {
                // Each pass that misses loads one more page of older messages through
                // loadEarlierMessages. The loop exits once the id is found in the adapter, or
                // when a page adds no messages.
                for (int i = 0; i < this.chatAdapter.getItemCount(); ++i) {
                    if (mId.equals(this.chatAdapter.getMessage(i).getId())) {
                        outOfBounds = false;
                        final int itemPosition = i;
                        this.chatRecyclerView.post(new Runnable() {
                            public void run() {
                                // The scroll is posted to the list's queue rather than run during
                                // the search, and goes one past the match. Example: if the id is
                                // found at index 5 after one extra page, position 6 is requested.
                                chatRecyclerView.scrollToPosition(itemPosition + 1);
                            }
                        });
                    }
                }

                if (outOfBounds) {
                    int countBefore = this.chatAdapter.getItemCount();
                    this.loadEarlierMessages();
                    // A page that adds nothing (start of history, an empty list or no target) ends
                    // the loop, so an id that is never found cannot loop forever.
                    if (this.chatAdapter.getItemCount() == countBefore) {
                        break;
                    }
                }
            }

        }
    }

    /**
     * Reloads this chat's latest messages from the database into the list (a chat with one's own
     * user id holds the messages sent to oneself), and submits again the read state of those
     * still pending (refreshMessages).
     */
    protected void reloadMessages() {
        // Group chats, the chat with oneself and other person chats each use their own loader
        // query. Unlike loadEarlierMessages there is no null check on chatTarget, so it must be
        // set before this runs.
        if (chatTarget instanceof BAGroup) {
            messageLoader.loadGroupMessages(chatTarget.getID());
        } else if (chatTarget.getID().equals(ImConfig.getInstance().getUserId())) {
            messageLoader.loadPeerMessages(chatTarget.getID());
        } else {
            messageLoader.loadContactMessages(chatTarget.getID());
        }
        messageLoader.refreshMessages();
        // appendMessages(null) runs before the loaded list is appended, the same call
        // handleChatBroadcast makes on a cleared history.
        chatAdapter.appendMessages(null);
        chatAdapter.appendMessages(messageLoader.getMessages());
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the next page of older history. The date of the oldest shown
     * message (index 0) is the anchor, and the page is prepended. With an empty list or no chat
     * target, nothing is loaded. lastMessageCount holds the size of the last page loaded.
     */
    protected void loadEarlierMessages() {
        // The refresh is finished in every branch, so the pull-to-refresh spinner does not stay
        // on.
        if (this.chatAdapter.isEmpty()) {
            if (this.smartRefreshLayout.isRefreshing()) {
                this.smartRefreshLayout.finishRefresh();
            }

        } else if (this.chatTarget == null) {
            if (this.smartRefreshLayout.isRefreshing()) {
                this.smartRefreshLayout.finishRefresh();
            }

        } else {
            // The oldest shown message's date bounds the query; person chats use the self or
            // contact query and groups the group query.
            long date = this.chatAdapter.getMessage(0).getDate(false);
            this.messageLoader.setLastDate(date);
            if (this.chatTarget instanceof com.bellelin.basdk.data.BAUser) {
                if (this.chatTarget.getID().equals(ImConfig.getInstance().getUserId())) {
                    this.messageLoader.loadPeerMessages(this.chatTarget.getID());
                } else {
                    this.messageLoader.loadContactMessages(this.chatTarget.getID());
                }
            }

            if (this.chatTarget instanceof BAGroup) {
                this.messageLoader.loadGroupMessages(this.chatTarget.getID());
            }

            this.lastMessageCount = this.messageLoader.getMessages().size();
            // The page is added at the front of the list.
            this.chatAdapter.prependMessages(this.messageLoader.getMessages());
            if (this.smartRefreshLayout.isRefreshing()) {
                this.smartRefreshLayout.finishRefresh();
            }

        }
    }

    /**
     * Builds the ordered function list for this chat; the order here is the panel order, and
     * photo, image and file are always present. Example: a group chat with video enabled and
     * server type 0 gets photo, image, file, shoot, voice, location and meeting; the chat with
     * oneself gets only photo, image and file; no target gives an empty list.
     */
    protected ArrayList<Integer> getFunctionIcons() {
        ArrayList<Integer> ret = new ArrayList();
        if (this.chatTarget == null) {
            return ret;
        } else {
            // Sign and burn are offered only in person chats with someone else, and not when the
            // server type is 1.
            if (this.chatTarget instanceof com.bellelin.basdk.data.BAUser && !this.chatTarget.getID().equals(ImConfig.getInstance().getUserId()) && ImConfig.getInstance().getServerType() != 1) {
                ret.add(R.drawable.im_chat_func_sgin);
            }

            ret.add(R.drawable.im_chat_func_photo);
            ret.add(R.drawable.im_chat_func_image);
            ret.add(R.drawable.im_chat_func_file);
            if (!(this.chatTarget instanceof com.bellelin.basdk.data.BAUser) || !this.chatTarget.getID().equals(ImConfig.getInstance().getUserId())) {
                ret.add(R.drawable.im_chat_func_shoot);
            }

            // Voice and video need video use enabled and a server type other than 1, and are never
            // offered in the chat with oneself; video is offered in person chats only.
            if (ImConfig.getInstance().isVideoUse() && ImConfig.getInstance().getServerType() != 1 && !this.chatTarget.getID().equals(ImConfig.getInstance().getUserId())) {
                ret.add(R.drawable.im_chat_func_voice);
            }

            if (this.chatTarget instanceof com.bellelin.basdk.data.BAUser && ImConfig.getInstance().isVideoUse() && ImConfig.getInstance().getServerType() != 1 && !this.chatTarget.getID().equals(ImConfig.getInstance().getUserId())) {
                ret.add(R.drawable.im_chat_func_video);
            }

            if (!(this.chatTarget instanceof com.bellelin.basdk.data.BAUser) || !this.chatTarget.getID().equals(ImConfig.getInstance().getUserId())) {
                ret.add(R.drawable.im_chat_func_location);
            }

            if (this.chatTarget instanceof com.bellelin.basdk.data.BAUser && !this.chatTarget.getID().equals(ImConfig.getInstance().getUserId()) && ImConfig.getInstance().getServerType() != 1) {
                ret.add(R.drawable.im_chat_func_burn);
            }

            if (ImConfig.getInstance().isVideoUse() && ImConfig.getInstance().getServerType() != 1 && !(this.chatTarget instanceof com.bellelin.basdk.data.BAUser)) {
                ret.add(R.drawable.im_chat_func_meeting);
            }

            return ret;
        }
    }

    /**
     * Replaces the function panel: the old view is removed from the container, and a new type 2
     * panel is built from the icons and names FunctionListSource gives for the ids; its taps come
     * back to onGridItemClickListener.
     */
    protected void showFunctionPanel(ArrayList<Integer> ret) {
        if (null != this.funPanel) {
            this.llSmileyAndFunction.removeView(this.funPanel.getRootView());
        }

        this.functionListSource = new FunctionListSource(this, ret);
        this.funPanel = new SmileyPanel(this, 2, this.functionListSource.getIconList(), this.functionListSource.getNameList());
        this.funPanel.setItemClickListener(this);
        this.llSmileyAndFunction.addView(this.funPanel.getRootView());
    }

    /**
     * Closes the panels first if the function panel is open, then builds the new list and shows
     * it.
     */
    private void showSubFunctions(ArrayList<Integer> ret) {
        if (this.funPanelOpen) {
            this.hideAllPanels(true);
        }

        this.showFunctionPanel(ret);
        this.showFunPanel();
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Passes each edit's range to RichText with the pending mention type and target, so only the
     * edit that inserts a mention name creates a span; other edits arrive after afterTextChanged
     * has reset them.
     */
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        this.mentionSpanManager.applyEdit(charSequence, i, i1, i2, this.mentionType, this.mentionTarget);
    }

    /**
     * Resets the pending mention, shows send for non-empty text and the function button for empty
     * text, and saves or deletes the draft on every change.
     */
    public void afterTextChanged(Editable editable) {
        this.mentionType = 0;
        this.mentionTarget = "";
        if (TextUtils.isEmpty(editable.toString())) {
            this.btnChatSend.setVisibility(View.GONE);
            this.viChatFunBtn.setVisibility(View.VISIBLE);
        } else {
            this.btnChatSend.setVisibility(View.VISIBLE);
            this.viChatFunBtn.setVisibility(View.GONE);
        }
        this.saveDraft();

    }

    /**
     * Stops voice playback and drops all attachment download listeners when the screen is
     * destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        VoicePlayerManager.getInstance().stop();
        AttachDownloadManager.getInstance().clearListeners();
    }

    /**
     * Leaving the screen stops playback and stops any recording, with the canceled flag set before
     * stopRecord.
     */
    protected void onPause() {
        super.onPause();
        VoicePlayerManager.getInstance().pause();
        VoicePlayerManager.getInstance().stop();
        this.rbPressToRecord.setIsCanceled(true);
        this.rbPressToRecord.stopRecord();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs before normal dispatch, so any tap above
        // the bottom bar closes panels and the keyboard, and the tap still reaches its target
        // view.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && this.isTouchAboveInput(this.rlChatBottom, ev)) {
            this.hideSoftInput();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch's y with the view's top in window coordinates. Example: bar top at 1500
     * px and a touch at y 900 is above, so all panels and the keyboard are hidden here already and
     * true is returned; a null view gives false.
     */
    private boolean isTouchAboveInput(View view, MotionEvent motionEvent) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int inputTop = location[1];
            if (motionEvent.getY() < inputTop) {
                this.hideAllPanels(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Scrolls the last message fully into view with the same negative-offset method as the layout
     * listener in setupListeners.
     */
    public void scrollToBottom() {
        final int pos = this.chatAdapter.getItemCount() - 1;
        View yourRecyclerLastView = ((LinearLayoutManager) Objects.requireNonNull(this.chatRecyclerView.getLayoutManager())).findViewByPosition(pos);
        int offset = -1000000;
        if (yourRecyclerLastView != null) {
            offset = -yourRecyclerLastView.getHeight();
        }
        ((LinearLayoutManager) Objects.requireNonNull(this.chatRecyclerView.getLayoutManager())).scrollToPositionWithOffset(pos, offset);
    }

    /**
     * Jumps to the last item when the list data changes; a no-op before the views exist.
     */
    public void onMsgListDataChanged() {
        if (chatRecyclerView != null && chatAdapter != null) {
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /**
     * Shows the new-message indicator only when the list is scrolled away from the bottom.
     */
    public void onNewMessageReceiver() {
        if (isSlideToBottom()) {
            newMessageComeView.setVisibility(View.GONE);
        } else {
            newMessageComeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a message that came in for this chat: the list follows it only when it was at the
     * bottom already, otherwise the reading position is kept.
     */
    protected void showReceived(BAMessage msg) {
        // Both the indicator and the bottom test use the scroll state from before the new item is
        // added, since the added item extends the scroll range.
        onNewMessageReceiver();
        boolean atBottom = isSlideToBottom();
        chatAdapter.addMessage(msg);
        chatAdapter.notifyDataSetChanged();
        if (atBottom) {
            scrollToBottom();
        }
    }

    /**
     * The broadcasts that the person and the group chat handle alike (a failed send, cleared
     * history, revoke results and notices, collect results, user info changes); false for any
     * other.
     */
    protected boolean handleChatBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action ending in SendFailed marks its message with status 2; the FilterDelete extra
        // adds a sensitive-word toast.
        if (action.endsWith("SendFailed")) {
            if (intent.getBooleanExtra("FilterDelete", false)) {
                ToastUtils.showToast(getString(R.string.im_message_contains_sensitive_words));
            }
            BAMessage message = chatAdapter.getMessageById(intent.getStringExtra("msgID"));
            if (message != null) {
                message.setStatus(2);
            }
        } else if ("com.bellelin.imm.clearMsgHistory".equals(action)) {
            chatAdapter.appendMessages(null);
        } else if ("com.bellelin.imm.OnRevoke".equals(action)) {
            // Only revoke error code "912" gets a toast here; other codes just redraw.
            if ("912".equals(intent.getStringExtra("RevokeErrCode"))) {
                ToastUtils.showToast(context.getString(R.string.im_msg_revoke_overtime));
            }
        } else if ("com.bellelin.imm.onRevokeNoticeRefresh".equals(action)) {
            handleRevokeNotice(intent);
        } else if ("com.bellelin.imm.onCollectOK".equals(action)) {
            ToastUtils.showToast(getString(R.string.im_msg_collect_success));
        } else if ("com.bellelin.imm.onCollectFailed".equals(action)) {
            ToastUtils.showToast(getString(R.string.im_msg_collect_failed));
        } else if (!"com.bellelin.imm.onUserInfosChanged".equals(action)) {
            return false;
        }
        chatAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Updates a revoked message in the list. A status of 0 is ignored and a missing status counts
     * as 1; a message not in the adapter is left alone. With flag bit 0x1000000 the message is
     * removed from the list; otherwise, if oneself revoked it and it has exactly one attachment of
     * source type 10003, its id is marked in editableMsgIds. Every found message then gets status
     * 100.
     */
    private void handleRevokeNotice(Intent intent) {
        int revokeStatus = intent.getIntExtra("com.bellelin.imm.RevokeStatus", 1);
        if (revokeStatus != 0) {
            BARevokeMsg revokeMsg = intent.getBundleExtra("com.bellelin.imm.RevokeMsgId").getParcelable("revoke");
            String selfId = ImConfig.getInstance().getUserId();
            if (revokeMsg != null) {
                BAMessage msg = chatAdapter.getMessageById(revokeMsg.getMsgId());
                if (msg == null) {
                    return;
                }
                if ((msg.getFlag() & 0x1000000) != 0) {
                    chatAdapter.deleteMessageById(msg.getId());
                } else if (selfId.equals(revokeMsg.getRevokeUser())) {
                    List<BAAttach> attaches = BADataHelper.getAttachesByMsgId(chatContext, revokeMsg.getMsgId());
                    for (BAAttach attach : attaches) {
                        if (attach.getSourceType() == 10003 && attaches.size() == 1) {
                            chatAdapter.editableMsgIds.put(msg.getId(), true);
                        }
                    }
                }
                msg.setStatus(100);
            }
        }
    }

    /**
     * True when the visible extent plus the scroll offset reaches the scroll range. Example: range
     * 5000, extent 1800 and offset 3200 give 5000, so the list is at the bottom; offset 3000 gives
     * 4800 and false. No list view gives false.
     */
    public boolean isSlideToBottom() {
        if (chatRecyclerView == null) {
            return false;
        }
        if (chatRecyclerView.computeVerticalScrollExtent() + chatRecyclerView.computeVerticalScrollOffset() >= chatRecyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }

    /**
     * No message kinds are handled; returning false leaves each message to the Handler's own
     * handleMessage.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        }
        return false;
    }

    /**
     * Asks for read access (code 1231), then opens the gallery with compression on: images only in
     * burn mode, all media otherwise. Each image result is sent by its compressed path, anything
     * else by its real path as type 4, and the panels close afterwards; cancel does nothing.
     */
    private void pickImages() {
        PermissionUtil.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", getString(R.string.im_read_file), 1231, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                int type = burnMode ? PictureMimeType.ofImage() : PictureMimeType.ofAll();
                PictureSelector.create(BABaseChatActivity.this)
                        .openGallery(type)
                        .isCompress(true)
                        .imageEngine(PictureImageLoader.getInstance())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> localMedia) {
                                for (int i = 0; i < localMedia.size(); i++) {
                                    if (FileTypeUtils.isImageFile(localMedia.get(i).getRealPath())) {
                                        onPathSelected(localMedia.get(i).getCompressPath());
                                    } else {
                                        onPathSelectedWithType(localMedia.get(i).getRealPath(), 4);
                                    }
                                }
                                hideAllPanels(true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    /**
     * Opens a chooser for any openable file; the pick returns as SEND_NORMAL_FILE, and with no app
     * to handle it a toast is shown instead.
     */
    private void pickFile() {
        Intent getContentIntent = new Intent("android.intent.action.GET_CONTENT");
        getContentIntent.setType("*/*");
        getContentIntent.addCategory("android.intent.category.OPENABLE");

        try {
            startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.im_text_select_file)), SEND_NORMAL_FILE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastRes(R.string.im_can_not_find_file_manager);
        }

    }

    /**
     * Code 101 reopens the gallery when the first permission was granted (0 is
     * PackageManager.PERMISSION_GRANTED); every other code goes to the base activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissionName, int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults[0] == 0) {
                this.pickImages();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissionName, grantResults);
        }

    }

    /**
     * Fills [group_id] with the chat id, then the server placeholders, and fetches a token in
     * doInBackground, off the main thread; onPostExecute opens BAWebActivity with the address as
     * its data. Example: group g42 gives an address ending in group_id=g42. An empty token leaves
     * [token] in the address.
     */
    private void openWebView(String url) {
        String temp = url;
        if (temp.contains("[group_id]")) {
            temp = temp.replace("[group_id]", this.chatTarget.getID());
        }

        final String resolvedUrl = AppUtils.replaceServerPlaceholders(temp);
        (new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String voteUrl = resolvedUrl;
                String token = AppUtils.fetchTokenId();
                if (!TextUtils.isEmpty(token)) {
                    voteUrl = resolvedUrl.replace("[token]", token);
                }

                return voteUrl;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Intent webIntent = new Intent(chatContext, BAWebActivity.class);
                webIntent.setData(Uri.parse(s));
                chatContext.startActivity(webIntent);
            }
        }).execute();
    }

    public void setEditText(com.bellelin.basdk.data.BAUser user) {
        this.mentionPending = false;
        String inputText = this.etChatInput.getText().toString();
        if (inputText.contains("@" + user.getName())) {
            return;
        }
        this.etChatInput.getText().insert(inputText.length(), "@");
        this.etChatInput.setSelection(this.etChatInput.getText().length());
        this.mentionTarget = user.getID() + ";" + user.getName();
        this.mentionType = 1;
        this.insertTextAtCursor(user.getName() + ' ');
    }

    /**
     * Saves non-empty input as a draft keyed by the lowercase chat id with the current time, and
     * deletes the draft when the input is empty. After saving, it makes sure a recent-chat entry
     * exists: a person chat looks for type 1 and creates type 7 for oneself or 1 otherwise; a
     * group looks for and creates type 3 when the group type is 2, else type 2, with the current
     * date. An existing entry is left unchanged.
     */
    private void saveDraft() {
        if (this.chatTarget == null) {
            return;
        }
        String draft = this.etChatInput.getText().toString();
        BADraft drafts = null;
        if (!TextUtils.isEmpty(draft) && this.chatTarget != null) {
            drafts = new BADraft();
            drafts.setTargetId(this.chatTarget.getID().toLowerCase());
            drafts.setContent(draft);
            drafts.setSavedTime(System.currentTimeMillis());
            AppUtils.saveDraft(this, drafts);
            int id = 0;
            BARecent recent;
            int chatType;
            if (this.chatTarget instanceof com.bellelin.basdk.data.BAUser) {
                recent = BADataHelper.getRecent(this.chatContext, this.chatTarget.getID(), 1);
                if (null == recent) {
                    recent = new BARecent();
                    if (this.chatTarget.getID().equals(BAIMManager.getInstance().getLoginInfo().getUserID())) {
                        chatType = 7;
                        recent.setType(chatType);
                    } else {
                        recent.setType(1);
                    }

                    recent.setID(this.chatTarget.getID());
                    BADataHelper.saveRecent(this.chatContext, recent);
                    return;
                }
            } else {
                chatType = ((BAGroup) this.chatTarget).getType();
                if (chatType != 2) {
                    recent = BADataHelper.getRecent(this.chatContext, this.chatTarget.getID(), 2);
                } else {
                    recent = BADataHelper.getRecent(this.chatContext, this.chatTarget.getID(), 3);
                }

                if (null == recent) {
                    recent = new BARecent();
                    if (chatType != 2) {
                        id = 2;
                        recent.setType(id);
                    } else {
                        id = 3;
                        recent.setType(id);
                    }

                    recent.setDate(System.currentTimeMillis());
                    recent.setID(this.chatTarget.getID());
                    BADataHelper.saveRecent(this.chatContext, recent);
                    return;
                }
            }

        } else {
            AppUtils.deleteDraft(this, this.chatTarget.getID());
        }
    }


    /**
     * Showing requests focus first so the keyboard opens for the input; hiding closes the keyboard
     * and then clears focus.
     */
    private void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) (getApplication().getApplicationContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            if (show) {
                etChatInput.requestFocus();
                imm.showSoftInput(etChatInput, 0);
            } else {
                imm.hideSoftInputFromWindow(etChatInput.getWindowToken(), 0);
                etChatInput.clearFocus();

            }
        }
    }

    /**
     * Leaves multi-select: resets selectMode to 0, restores the title bar buttons, the back text
     * and arrow and the input bar, hides the delete and forward bar, and empties the adapter's
     * selection list. Callers then pass selectMode to the adapter themselves.
     */
    private void exitMultiSelect() {
        selectMode = 0;
        titleLeftFun.setVisibility(View.VISIBLE);
        titleRightFun1.setVisibility(View.VISIBLE);
        rlChatBottom.setVisibility(View.VISIBLE);
        rlMore.setVisibility(View.GONE);
        titleBack.setText(R.string.im_titlebar_left_back);
        titleBack.setVisibility(View.VISIBLE);
        Drawable drawableStart = AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left);
        titleBack.setCompoundDrawables(drawableStart, null, null, null);
        chatAdapter.getSelectedMessages().clear();
    }

    /**
     * Confirm dialog for deleting the given messages, with a title line in the disabled color, a
     * delete item and a cancel item. Delete leaves multi-select, passes the messages to
     * BAIMManager.saveMessageList and removes them from the adapter; cancel only closes the dialog
     * and keeps the selection and the mode.
     */
    protected void showDeleteDialog(final List<BAMessage> messages) {
        final PopupMenuDialog dialog = new PopupMenuDialog(chatContext);
        View view = dialog.setContentLayout(R.layout.im_popup_menu_two_select_item);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_item_1);
        tv1.setTextSize(16);
        TextView tv3 = (TextView) view.findViewById(R.id.tv_item_2);
        tv3.setTextSize(18);
        TextView tv4 = (TextView) view.findViewById(R.id.tv_cancel_item);
        tv4.setTextSize(18);

        tv1.setText(R.string.im_text_msg_delete);
        tv1.setTextColor(chatContext.getResources().getColor(R.color.colorPopupItemDisable));
        tv3.setText(R.string.im_text_delete);
        tv3.setTextColor(chatContext.getResources().getColor(R.color.colorPopupItemConfirm));
        tv4.setText(R.string.im_text_cancel);
        tv4.setTextColor(chatContext.getResources().getColor(R.color.colorPopupItemEnable));
        tv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // messages is the adapter's selection, which exitMultiSelect empties.
                List<BAMessage> itemList = new ArrayList<>(messages);
                exitMultiSelect();
                chatAdapter.setSelectMode(selectMode);
                BAIMManager.getInstance().saveMessageList(itemList);
                chatAdapter.removeMessages(itemList);
                dialog.dismiss();
            }
        });
        tv4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chatAdapter.setSelectMode(selectMode);
                dialog.dismiss();
            }
        });
        dialog.show((Activity) chatContext);
    }

    /**
     * While muted, onActivityResult drops every result with a toast.
     */
    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }
}
