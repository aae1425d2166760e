/*
 * Shows the recent-conversation list on the main screen and keeps it current. Recents are loaded
 * from RecentModel on the fragment's Handler, merged with saved drafts, sorted and handed to
 * RecentAdapter. Broadcasts for new messages, reads, revokes, group changes and PC login state
 * cause either an in-place adapter update or a throttled reload. Each load result also registers
 * the message receiver, so message broadcasts are handled only after the first list has been
 * published. Row clicks, swipe menus and an add popup lead to chat, official-app, meeting,
 * discussion and scanning screens, and an unread total is pushed to BAMainActivity as a badge.
 */
package com.bellelin.imm.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellelin.basdk.BAClient;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BADraft;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADbHelper;
import com.bellelin.basdk.helper.GroupMsgHelper;
import com.bellelin.basdk.status.PcLoginStatus;
import com.bellelin.imm.R;
import com.bellelin.imm.config.UserConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.adapter.RecentAdapter;
import com.bellelin.imm.ui.model.RecentModel;
import com.bellelin.imm.ui.search.SearchFromRecentActivity;
import com.bellelin.imm.ui.view.BAChatToDiscussActivity;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.ui.view.BAContactOrgListActivity;
import com.bellelin.imm.ui.view.BACreateGroupActivity;
import com.bellelin.imm.ui.view.BAFriendInviteActivity;
import com.bellelin.imm.ui.view.BAMainActivity;
import com.bellelin.imm.ui.view.BAMassMsgListActivity;
import com.bellelin.imm.ui.view.BAMeetingListActivity;
import com.bellelin.imm.ui.view.BAOfficialActivity;
import com.bellelin.imm.ui.view.BAScanCodeZxingActivity;
import com.bellelin.imm.ui.view.BAWebActivity;
import com.bellelin.imm.ui.view.PcOfflineSettingActivity;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.util.ClickUtils;
import com.bellelin.imm.util.CommonUtils;
import com.bellelin.imm.util.PermissionHelper;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BAMsgFragment extends BABaseFragment {

    private RelativeLayout emptyView;
    private RecentAdapter recentAdapter;
    private RecentModel recentDataManager;
    private SwipeMenuListView swipeListView;
    private PullToRefreshListView recentListView;
    /**
     * Last list built by the load task in loadRecents; handleMessage reads it when
     * UI_RECENT_FETCH_RESULT arrives, so it is only filled after the first load task has run.
     */
    private List<BARecent> recents;
    private TextView pcOfflineText;
    private LayoutInflater inflater;
    /**
     * Title state: 0 shows the plain title, while 1, 2 and 3 append the
     * im_recent_title_state_not_login, _login_ing and _getting_msg strings; any other value leaves
     * the current title text unchanged.
     */
    private int titleState;
    private LoadingDialog loadingDialog;
    /**
     * Group ID reported by OnCreateGroupOK, held until an OnFetchGroupInfo for the same ID
     * arrives; null means no group chat is waiting to open.
     */
    private String pendingGroupId;
    /**
     * Guard flags so each receiver is registered at most once and unregistered only when
     * registered, since registration is requested on every load result and every onResume.
     */
    private boolean receiverRegistered;
    private boolean groupReceiverRegistered;
    /**
     * The what code the load task sends to uiHandler to publish a freshly loaded list.
     */
    final public static int UI_RECENT_FETCH_RESULT = 0x1234;
    /**
     * Static, so the last PC online state and offline-push setting taken from broadcasts are
     * shared by every instance of this fragment.
     */
    public static boolean pcOnline;
    public static boolean offlinePush;


    /**
     * Only request code 1 with RESULT_OK is handled. That code comes from the contact picker
     * opened by the discussion row of the add popup, which returns comma-separated user IDs in
     * selectResult; a discussion is then created from them while the loading dialog shows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    getLoadingDialog().showLoading();
                    String ids = data.getStringExtra("selectResult");
                    List<String> lists = new ArrayList<>();
                    lists.addAll(Arrays.asList(ids.split(",")));
                    String ownerId = UserConfig.getInstance().getLoginUserID();
                    // The owner is put first unless already picked, in which case the picked
                    // position is kept: "a,b" with owner "me" gives [me, a, b], while "a,me" stays
                    // [a, me].
                    if (!lists.contains(ownerId)) {
                        lists.add(0, ownerId);
                    }
                    BAClient.getInstance().createDiscussion(lists);
                }
                break;
        }
    }

    /**
     * Keeps the inflater for building the add popup and creates the RecentModel here, before
     * onActivityCreated sets up the adapter and any load task can use the model.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.im_fragment_msg, container, false);
        recentDataManager = new RecentModel(getContext());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the PC banner, list, empty view, title and search bar; addButton, titleView and
     * searchBar are fields inherited from BABaseFragment and are used here after initTitle.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pcOfflineText = view.findViewById(R.id.tv_pc_offline_setting);
        pcOfflineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PcOfflineSettingActivity.class));
            }
        });
        recentListView = view.findViewById(R.id.recent_list_view);
        emptyView = view.findViewById(R.id.recent_empty);
        View titleView = view.findViewById(R.id.view_msg_fragment_title);
        initTitle(titleView);
        // Puts the add icon on the left side of the button; the three nulls leave the other sides
        // without a drawable.
        addButton.setCompoundDrawables(CommonUtils.getDrawable(BAMsgFragment.this.getActivity(), R.drawable.im_recent_menu_add_no),
                null, null, null);
        addButton.setVisibility(View.VISIBLE);

        searchBar = view.findViewById(R.id.view_search_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchFromRecentActivity.class));
            }
        });
    }

    /**
     * Runs once the views exist: reapplies any title state stored earlier, wires the adapter into
     * the list, installs the listeners and swipe menus, and posts a first badge update.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        recentAdapter = new RecentAdapter(getActivity());
        // The refreshable view is cast to SwipeMenuListView, so the layout's PullToRefreshListView
        // has to wrap that list type or this cast fails.
        swipeListView = (SwipeMenuListView) recentListView.getRefreshableView();
        swipeListView.setAdapter(recentAdapter);
        setListeners();
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The view type comes from RecentAdapter's item view type: type 1 rows get a wider
                // untop button plus delete, type 2 rows get top plus delete, and any other type
                // gets no buttons.
                switch (menu.getViewType()) {
                    //取消置顶
                    case 1: {
                        addMenuItem(menu, R.string.im_text_untop, R.dimen.recent_swipe_menu_top_width, R.color.colorSwipeMenuTop);
                        addMenuItem(menu, R.string.im_text_delete, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuDelete);
                    }

                    break;
                    //置顶
                    case 2: {
                        addMenuItem(menu, R.string.im_text_top, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuTop);
                        addMenuItem(menu, R.string.im_text_delete, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuDelete);
                    }

                    break;
                }
            }

            // Builds one colored button with a 16-size white title; getDimension returns pixels,
            // truncated here to an int width.
            private void addMenuItem(SwipeMenu menu, int title, int width, int color) {
                SwipeMenuItem item = new SwipeMenuItem(getActivity());
                item.setBackground(new ColorDrawable(getResources().getColor(color)));
                item.setWidth((int) getActivity().getResources().getDimension(width));
                item.setTitle(title);
                item.setTitleSize(16);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        };
        swipeListView.setMenuCreator(creator);
        // countUnread returns 0 for a null or empty list, so this badge update does not depend on
        // a load having finished.
        updateMsgPoint();
        ZXingLibrary.initDisplayOpinion(getContext());
    }

    /**
     * Uptime of the last accepted badge update, used to drop updates that arrive within 500 ms of
     * it.
     */
    private long lastMsgPointTime;

    /**
     * Public entry for the host to change the title state; the value is stored even before the
     * title view is bound, and onActivityCreated applies it then.
     */
    public void setTitleState(int state) {
        titleState = state;
        updateTitle();
    }

    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        String title = getString(R.string.im_text_recent_message);
        switch (titleState) {
            case 0:
                titleView.setText(title);
                break;
            case 1:
                String linkFailed = getString(R.string.im_recent_title_state_not_login);
                titleView.setText(title + linkFailed);
                break;
            case 2:
                String logining = getString(R.string.im_recent_title_state_login_ing);
                titleView.setText(title + logining);
                break;
            case 3:
                String gettingMessage = getString(R.string.im_recent_title_state_getting_msg);
                titleView.setText(title + gettingMessage);
                break;
            default:
                break;
        }

    }

    /**
     * Throttled: a call within 500 ms of the last accepted one is dropped, not deferred. The count
     * is taken now from the adapter's list, and the badge is set on BAMainActivity 500 ms later;
     * the activity check skips that step once the fragment is detached. Example: calls at 2000 and
     * 2300 ms post one update for 2500 ms and drop the second, while a call at 2600 ms is
     * accepted.
     */
    private void updateMsgPoint() {
        long current = SystemClock.uptimeMillis();
        if (current - lastMsgPointTime < 500) {
            return;
        }
        lastMsgPointTime = current;
        final int count = countUnread(recentAdapter.getRecents());
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                ((BAMainActivity) getActivity()).showMsgPoint(count);
            }
        };
        // postAtTime uses the uptime clock, the same base as SystemClock.uptimeMillis, so current
        // + 500 means half a second after this call.
        uiHandler.postAtTime(update, current + 500);
    }

    /**
     * Installs the row click, swipe-menu click and add-button handlers; all of them read
     * recentAdapter, so they rely on onActivityCreated having created it first.
     */
    private void setListeners() {
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before indexing the adapter, while the
                // swipe-menu handler below uses its position as given.
                BARecent recentObject = recentAdapter.getRecent(position - 1);
                // Dispatch on recent type: 1 and 7 open a person chat, 2 a group chat, 3 a
                // discussion, 4 clears the app's unread count and opens its link, 5 the
                // mass-message list, 6 and 8 meeting lists, 9 friend invites and 10 an
                // official-account screen; other types do nothing.
                switch (recentObject.getType()) {
                    case 1:
                    case 7: {
                        Intent intent = new Intent(getActivity(),
                                BAChatToPersonActivity.class);
                        intent.putExtra("contactID", recentObject.getID());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                    case 2: {
                        Intent intent = new Intent(getActivity(),
                                BAChatToGroupActivity.class);
                        intent.putExtra("contactID", recentObject.getID());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                    case 3: {
                        Intent intent = new Intent(getActivity(),
                                BAChatToDiscussActivity.class);
                        intent.putExtra("contactID", recentObject.getID());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                    case 4: {
                        // The app is parsed from the recent's content, and its unread count is
                        // cleared in the database before the adapter redraws so the row's badge
                        // disappears right away.
                        BAApp app = RecentAdapter.getApp(recentObject.getContent());
                        BADbHelper.clearAppUnread(getContext(), app.getAppId());
                        recentAdapter.notifyDataSetChanged();
                        openOfficialApp(app);
                    }
                    break;
                    case 5: {
                        Intent intent = new Intent(getContext(), BAMassMsgListActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case 6: {
                        // Meetings open only when enabled and the meeting mode is not 1, otherwise
                        // a toast reports them unsupported; type 8 takes the same path with
                        // isMeeting set to false.
                        if (UserConfig.getInstance().isMeetingEnabled() && UserConfig.getInstance().getMeetingMode() != 1) {
                            Intent intent = new Intent(getContext(), BAMeetingListActivity.class);
                            startActivity(intent);
                        } else {
                            CommonUtils.showToast(getContext(), R.string.im_meeting_unsupported);
                        }

                    }
                    break;
                    case 8: {
                        if (UserConfig.getInstance().isMeetingEnabled() && UserConfig.getInstance().getMeetingMode() != 1) {
                            Intent intent = new Intent(getContext(), BAMeetingListActivity.class);
                            intent.putExtra("isMeeting", false);
                            startActivity(intent);
                        } else {
                            CommonUtils.showToast(getContext(), R.string.im_meeting_unsupported);
                        }

                    }
                    break;
                    case 9: {
                        Intent intent = new Intent(getContext(), BAFriendInviteActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case 10: {
                        BAApp app = RecentAdapter.getApp(recentObject.getContent());
                        app.setAppId(app.getAppId());
                        BADbHelper.clearAppUnread(getContext(), app.getAppId());
                        recentAdapter.notifyDataSetChanged();
                        Intent intent = new Intent(getActivity(),
                                BAOfficialActivity.class);
                        intent.putExtra("BAApp", app);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                }
            }
        });
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Index 0 is the top/untop button and index 1 delete, in the order the menu
                // creator adds them. Rows of view type 2 are pinned by the first button and every
                // other type is unpinned. Reload and recount are both throttled, so actions less
                // than 500 ms apart share the one pending reload, which reads the database when it
                // runs.
                BARecent recent = recentAdapter.getRecent(position);
                if (index == 0) {
                    if (!(recentAdapter.getItemViewType(position) == 2)) {
                        BADbHelper.untopRecent(getActivity(), recent);
                    } else {
                        BADbHelper.topRecent(getActivity(), recent);
                    }
                } else if (index == 1) {
                    BADbHelper.deleteRecent(getActivity(), recent);
                }
                loadRecents();
                updateMsgPoint();
                return false;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick filters repeated taps so a quick double tap does not open
                // two popups.
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                showAddPopup(v);
            }
        });
    }

    /**
     * Called from uiHandler after a load result rather than from a lifecycle callback, and the
     * flag turns repeat calls into no-ops. Once registered it stays active while the fragment is
     * stopped or hidden and is removed only in onDestroyView. Most of these actions just trigger a
     * reload; msgReceiver handles a few of them specially.
     */
    private void registerMsgReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.msgReceived");
        filter.addAction("com.bellelin.imm.GMsgReceived");
        filter.addAction("com.bellelin.imm.onMsgRead");
        filter.addAction("com.bellelin.imm.onGMsgRead");
        filter.addAction("com.bellelin.imm.fetchUserInfos");
        filter.addAction("com.bellelin.imm.getAllGroupsDone");
        filter.addAction("com.bellelin.imm.getEntireOrgDone");
        filter.addAction("com.bellelin.imm.getAllFriendDone");
        filter.addAction("com.bellelin.imm.OnRevokeNotice");
        filter.addAction("com.bellelin.imm.onDeleteGroup");
        filter.addAction("com.bellelin.imm.onExitGroup");
        filter.addAction("com.bellelin.imm.onExitedGroup");
        filter.addAction("com.bellelin.imm.OnAVMeetingReceived");
        filter.addAction("com.bellelin.imm.OnLiveMeetingReceived");
        filter.addAction("com.bellelin.imm.inviteFriendNotice");
        filter.addAction("com.bellelin.imm.inviteFriendMD");
        filter.addAction("com.bellelin.imm.inviteFriendPIVR");
        filter.addAction("com.bellelin.imm.OnCreateGroupOKRecent");
        filter.addAction("com.bellelin.imm.inviteFriendNIVR");
        filter.addAction("com.bellelin.imm.OnlineChange");
        filter.addAction("com.bellelin.imm.offlinePushChange");
        registerAppReceiver(getContext(), msgReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * From API 33 a receiver registered at runtime has to declare whether it is exported; both
     * receivers here use RECEIVER_NOT_EXPORTED there, so only this app's broadcasts reach them,
     * and older versions use the plain overload.
     */
    private void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Pairs two broadcasts: OnCreateGroupOK remembers the new group ID, and only an
     * OnFetchGroupInfo for that same ID hides the loading dialog and opens the group chat. Info
     * for other groups, or info arriving before the create result, is ignored, and clearing the
     * pending ID makes the chat open once.
     */
    private void handleGroupIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.bellelin.imm.OnCreateGroupOK".equals(action)) {
            pendingGroupId = intent.getStringExtra("groupingID");
        } else if ("com.bellelin.imm.OnFetchGroupInfo".equals(action)) {
            String groupId = intent.getStringExtra("groupingID");
            if (TextUtils.isEmpty(groupId) || !groupId.equals(pendingGroupId)) {
                return;
            }
            pendingGroupId = null;
            getLoadingDialog().hideLoading();
            Intent groupChatIntent = new Intent(getActivity(), BAChatToGroupActivity.class);
            groupChatIntent.putExtra("contactID", groupId);
            groupChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(groupChatIntent);
        }

    }

    /**
     * The flag makes this a no-op when no load result ever registered the receiver, as when the
     * view is destroyed before the first load task runs.
     */
    private void unregisterMsgReceiver() {
        if (!receiverRegistered) return;
        getActivity().unregisterReceiver(msgReceiver);
        receiverRegistered = false;
    }

    /**
     * Routes app broadcasts. New messages and PC online changes return early without a database
     * reload; every other action, including revokes and invite replies, ends in a throttled
     * loadRecents and badge update.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.OnRevokeNotice".equals(action)) {
                handleRevoke(intent);
            } else if ("com.bellelin.imm.inviteFriendNIVR".equals(action)) {
                // A reply status of 0, which is also the value when the extra is missing, creates
                // a person-type recent for that user if none exists, stamped with the current
                // time; the reload at the end then shows it.
                String userid = intent.getStringExtra("userId");
                int replyStatus = intent.getIntExtra("replyStatus", 0);
                if (replyStatus == 0) {
                    BARecent recent = BADbHelper.getRecent(context, userid, 1);
                    if (recent == null) {
                        BARecent freindRecent = new BARecent();
                        freindRecent.setID(userid);
                        freindRecent.setType(1);
                        freindRecent.setDate(System.currentTimeMillis());
                        BADbHelper.insertRecent(context, freindRecent);
                    }
                }
            } else if ("com.bellelin.imm.msgReceived".equals(action) || "com.bellelin.imm.GMsgReceived".equals(action)) {
                //新消息
                BARecent receivedRecent = intent.getParcelableExtra("recent");
                // New messages patch the adapter's list in place instead of reloading. Every entry
                // whose ID matches case-insensitively takes the new content and date, whatever its
                // type, and if none matches the incoming recent goes to the top. Nothing is
                // re-sorted here, so an updated entry keeps its position until the next full load.
                List<BARecent> recentList = recentAdapter.getRecents();
                boolean insertUpdate = false;
                for (BARecent recentMsg : recentList) {
                    if (recentMsg.getID().equalsIgnoreCase(receivedRecent.getID())) {
                        recentMsg.setContent(receivedRecent.getContent());
                        recentMsg.setDate(receivedRecent.getDate());
                        insertUpdate = true;
                    }
                }
                if (!insertUpdate) {
                    recentList.add(0, receivedRecent);
                    recentAdapter.setRecents(recentList);
                }
                recentAdapter.notifyDataSetChanged();
                updateMsgPoint();
                return;
            } else if ("com.bellelin.imm.OnlineChange".equals(action)) {
                // Updates both shared flags; the banner shows only while the PC is online, with
                // its text chosen by the offline-push setting.
                pcOnline = intent.getBooleanExtra("isPcOnline", false);
                offlinePush = intent.getBooleanExtra("isOfflinePush", false);
                if (pcOnline) {
                    showPcOfflineText(offlinePush);
                } else {
                    hidePcOfflineText();
                }
                return;

            } else if ("com.bellelin.imm.offlinePushChange".equals(action)) {
                // Keeps the last known PC state and, unlike OnlineChange, falls through to a
                // reload and badge update.
                offlinePush = intent.getBooleanExtra("isOfflinePush", false);
                if (pcOnline) {
                    showPcOfflineText(offlinePush);
                } else {
                    hidePcOfflineText();
                }
            }
            loadRecents();
            updateMsgPoint();
        }

    };

    /**
     * 接收建群结果，建群完成后打开群聊
     */
    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleGroupIntent(intent);
        }

    };

    /**
     * Showing a fragment through a transaction does not call onResume, so the list is reloaded
     * here whenever it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadRecents();
        }
    }

    /**
     * Builds the add menu fresh on each tap. Bit 0x400 of the guest functions shows the add-friend
     * row and its divider; bit 0x20 of the role flags hides the discussion and group rows and
     * their dividers. While open the activity window is dimmed to 0.8 alpha, and the dismiss
     * listener restores full opacity.
     */
    private void showAddPopup(View v) {
        View popupView = inflater.inflate(R.layout.im_popup_menu_recent_add, null);
        TextView line1 = popupView.findViewById(R.id.line_1);
        TextView line2 = popupView.findViewById(R.id.line_2);
        LinearLayout startDiscuss = popupView.findViewById(R.id.lin_popup_recent_add_discuss);
        LinearLayout startSession = popupView.findViewById(R.id.lin_popup_recent_add_group);
        LinearLayout myPc = popupView.findViewById(R.id.lin_popup_recent_my_pc);
        LinearLayout scan = popupView.findViewById(R.id.lin_popup_scan);
        LinearLayout addFriend = popupView.findViewById(R.id.lin_add_friend);
        TextView line = popupView.findViewById(R.id.lin_line);
        if ((UserConfig.getInstance().getGuestFunctions() & 0x400) != 0) {
            addFriend.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            addFriend.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        if ((UserConfig.getInstance().getRoleFlags() & 0x20) != 0) {
            startDiscuss.setVisibility(View.GONE);
            startSession.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        // The true argument makes the popup focusable, so it takes touch and key focus while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        startDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BAContactOrgListActivity.class);
                intent.putExtra("selectMode", BAContact.SELECT_MODE_MULTI);
                // Request code 1 is the one onActivityResult checks before creating a discussion
                // from the picked contacts.
                startActivityForResult(intent, 1);
                popupWindow.dismiss();
            }
        });

        startSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getActivity(), BACreateGroupActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        myPc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BAChatToPersonActivity.class);
                // Opens a person chat whose contact is the logged-in user's own ID.
                intent.putExtra("contactID", UserConfig.getInstance().getLoginUserID());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The vibrate permission is asked for first and the camera only after it is
                // granted, so the scanner opens only when both are granted. The popup is dismissed
                // at once, without waiting for either answer.
                PermissionHelper.requestPermission(getActivity(), Manifest.permission.VIBRATE, "震动", 1100, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        PermissionHelper.requestPermission(getActivity(), Manifest.permission.CAMERA, "照相机", 1000, new PermissionHelper.Callback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(getActivity(), BAScanCodeZxingActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                });
                popupWindow.dismiss();
            }
        });
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BAFriendInviteActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(v);
        setWindowAlpha(0.8f);
    }

    /**
     * Adds FLAG_DIM_BEHIND and sets the alpha of the whole activity window; it needs an attached
     * activity.
     */
    public void setWindowAlpha(float alpha) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.alpha = alpha;
        getActivity().getWindow().setAttributes(attrs);
    }

    /**
     * Created lazily on first use and then reused, so showLoading and hideLoading from different
     * paths act on the same dialog.
     */
    @Override
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        return loadingDialog;
    }

    /**
     * Each return to the foreground reloads, recounts and re-registers the group receiver removed
     * in onStop. The PC banner is shown from PcLoginStatus when the PC is online; it is not hidden
     * here when the PC is offline, only by the OnlineChange broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRecents();
        updateMsgPoint();
        registerGroupReceiver();
        if (PcLoginStatus.getInstance().isPcOnline()) {
            showPcOfflineText(PcLoginStatus.getInstance().isOfflinePush());
        }
    }

    /**
     * Only the group receiver is dropped here, so group broadcasts sent while stopped are missed;
     * the message receiver stays until onDestroyView.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterGroupReceiver();
    }

    /**
     * Registered on the activity, the same object unregisterGroupReceiver unregisters from.
     */
    private void registerGroupReceiver() {
        if (groupReceiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnCreateGroupOK");
        filter.addAction("com.bellelin.imm.OnFetchGroupInfo");
        registerAppReceiver(getActivity(), groupReceiver, filter);
        groupReceiverRegistered = true;
    }

    private void unregisterGroupReceiver() {
        if (!groupReceiverRegistered) return;
        getActivity().unregisterReceiver(groupReceiver);
        groupReceiverRegistered = false;
    }

    /**
     * Uptime of the last accepted reload; it starts at 0, so the first call passes the 500 ms
     * check.
     */
    private long lastRecentsLoadTime;

    /**
     * Throttled like updateMsgPoint: a call within 500 ms of the last accepted one is dropped. The
     * load task is posted to uiHandler for 500 ms later, so it runs on that handler's looper
     * thread rather than in the background, and it ends by sending UI_RECENT_FETCH_RESULT to
     * publish the list. synchronized guards the time check when reloads are requested from several
     * callbacks.
     */
    synchronized private void loadRecents() {
        final long current = SystemClock.uptimeMillis();
        if (current - lastRecentsLoadTime < 500) {
            return;
        }
        lastRecentsLoadTime = current;
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // Asks the model for recents with the argument 20, then attaches each one's saved
                // draft: with a draft, status 1 plus its text and save time; without one, status 0
                // and time 0, leaving any earlier draft text on the object.
                recents = recentDataManager.loadRecents(20);
                List<String> recentList = new ArrayList<>();
                for (BARecent recent : recents) {
                    BADraft draft = CommonUtils.getDraft(getContext(), recent.getID());
                    if (draft != null) {
                        recent.setDraftStatus(1);
                        recent.setDraft(draft.getContent());
                        recent.setDraftTime(draft.getSavedTime());
                    } else {
                        recent.setDraftStatus(0);
                        recent.setDraftTime(0L);
                    }
                    // IDs of person recents are collected so user info is fetched for them; the
                    // message receiver also listens for a fetchUserInfos action, which triggers
                    // another reload.
                    if (recent.getType() == 1) {
                        recentList.add(recent.getID());
                    }
                }
                sortRecents(recents);
                BAClient.getInstance().fetchUserInfos(recentList);
                Message message = new Message();
                message.what = UI_RECENT_FETCH_RESULT;
                uiHandler.sendMessage(message);
            }
        };
        uiHandler.postAtTime(loadTask, current + 500);
    }

    // 按时间冒泡排序，置顶的会话不下移
    private void sortRecents(List<BARecent> recents) {
        // Bubble sort, newest date first. An entry is swapped with the one below only when it is
        // older and its top value is 0, so a pinned entry is never pushed down from its slot,
        // though it can rise past an older unpinned one. Example: dates [5 pinned, 9, 7] stay as
        // they are, while [5 unpinned, 9 pinned] becomes [9, 5].
        for (int i = 0; i < recents.size() - 1; i++) {
            for (int j = 0; j < recents.size() - i - 1; j++) {
                long firstTime = recents.get(j).getDate();
                long secondTime = recents.get(j + 1).getDate();
                if (firstTime < secondTime) {
                    if (recents.get(j).getTop() == 0) {
                        BARecent temp = recents.get(j);
                        recents.set(j, recents.get(j + 1));
                        recents.set(j + 1, temp);
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Posted Runnables are run
     * directly instead of reaching handleMessage, so the registerMsgReceiver call at the end runs
     * only for sent messages, that is after each load result.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_RECENT_FETCH_RESULT:

                    if (recents.size() == 0) {
                        // Once set, the list shows emptyView whenever the adapter has no rows, so
                        // it is not cleared when recents appear again.
                        swipeListView.setEmptyView(emptyView);
                    }
                    recentAdapter.setRecents(recents);
                    recentAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            registerMsgReceiver();
        }
    };

    /**
     * Applies a revoke notice taken from the bundle extra. A stored normal message with flag bit
     * 0x1000000 first loses its attachments. The normal message's revoke state is then set to 100
     * and its text replaced: the self-revoke string when the logged-in user sent it, otherwise the
     * sender's name plus the friend-revoke string, skipped when the sender is not in the user
     * table.
     */
    private void handleRevoke(Intent intent) {
        Bundle bundle = intent.getBundleExtra("com.bellelin.imm.RevokeMsgId");
        BARevokeMsg revokeMsg = bundle.getParcelable("revoke");
        String ownerId = UserConfig.getInstance().getLoginUserID();
        BANormalMsg msg = BADbHelper.getNormalMsg(getContext(), revokeMsg.getMsgId());
        if (msg != null && (msg.getFlag() & 0x1000000) != 0) {
            BADbHelper.removeMsgAttaches(getContext(), msg.getId());
            deleteAttachments(msg.getId(), UserConfig.getInstance().getLoginUserID());
            recentAdapter.notifyDataSetChanged();
        }
        if (revokeMsg != null) {
            BADbHelper.updateMsgRevokeState(getContext(), revokeMsg.getMsgId(), 100);
            if (ownerId.equals(revokeMsg.getSenderId())) {
                BADbHelper.updateMsgContent(getContext(), revokeMsg.getMsgId(),
                        getString(R.string.im_msg_revoke_self));
            } else {
                BAUser friendName = BADbHelper.getUser(getContext(),
                        revokeMsg.getSenderId());
                if (friendName != null) {
                    String name = friendName.getName();
                    BADbHelper.updateMsgContent(getContext(), revokeMsg.getMsgId(),
                            name + getString(R.string.im_msg_revoke_friend));
                }
            }
            recentAdapter.notifyDataSetChanged();
        }
        // A non-empty group ID also rewrites the group message. With isAdmin 1: an own message
        // revoked by self gets the click-to-edit text; revoking someone else's message gives
        // you-withdrew plus their name; a sender revoking their own gives name plus friend-revoke;
        // anyone else appears as group manager, with name if known.
        if (!revokeMsg.getGroupId().equals("")) {
            BAGroupMsg sourceMsg = BADbHelper.getGroupMsg(getContext(), revokeMsg.getMsgId());
            BADbHelper.updateGroupMsgRevokeState(getContext(), revokeMsg.getMsgId(), 100);
            StringBuilder record = new StringBuilder();
            if (sourceMsg != null && sourceMsg.getFromID() != null) {
                if (revokeMsg.getIsAdmin() == 1) {
                    if (ownerId.equals(sourceMsg.getFromID())
                            && ownerId.equals(revokeMsg.getRevokeUser())) {
                        record.append(getString(R.string.im_msg_revoke_self_click_edit));
                        // One self-revoke string is appended per attachment whose source type is
                        // not 10003: attachments of types 10003 and 1 add exactly one after the
                        // click-to-edit text.
                        List<BAAttach> attaches = BADbHelper.getMsgAttaches(getContext(), revokeMsg.getMsgId());
                        for (BAAttach attach : attaches) {
                            if (attach.getSourceType() == 10003) {
                                continue;
                            }
                            record.append(getString(R.string.im_msg_revoke_self));
                        }
                    } else if (revokeMsg.getRevokeUser().equals(ownerId)) {
                        record.append(getString(R.string.im_you_withdraw));
                        record.append(sourceMsg.getFromName());
                        record.append(getString(R.string.im_a_message));
                    } else if (revokeMsg.getRevokeUser().equals(sourceMsg.getFromID())) {
                        record.append(sourceMsg.getFromName());
                        record.append(getString(R.string.im_msg_revoke_friend));
                    } else {
                        BAUser manager = BADbHelper.getUser(getContext(), revokeMsg.getRevokeUser());
                        record.append(getString(R.string.im_text_group_manager));
                        if (manager != null) {
                            record.append(manager.getName());
                        }
                        record.append(getString(R.string.im_msg_withdraw_member_message));
                    }
                } else {
                    // Without the admin flag only two cases remain: an own message revoked by
                    // self, built as above, or the sender's name followed by the friend-revoke
                    // string.
                    if (ownerId.equals(sourceMsg.getFromID())
                            && ownerId.equals(revokeMsg.getRevokeUser())) {
                        record.append(getString(R.string.im_msg_revoke_self_click_edit));
                        List<BAAttach> attaches = BADbHelper.getMsgAttaches(getContext(), revokeMsg.getMsgId());
                        for (BAAttach attach : attaches) {
                            if (attach.getSourceType() == 10003) {
                                continue;
                            }
                            record.append(getString(R.string.im_msg_revoke_self));
                        }
                    } else {
                        record.append(sourceMsg.getFromName());
                        record.append(getString(R.string.im_msg_revoke_friend));
                    }
                }
            }
            // When the source message is missing or has no sender the record stays empty, and the
            // group message content is set to an empty string.
            BADbHelper.updateGroupMsgContent(getContext(), revokeMsg.getMsgId(), record.toString());
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes every attachment row of the message; the local file is also removed, but only when
     * it exists and ownerId differs from the logged-in user.
     */
    protected void deleteAttachments(String msgid, String ownerId) {
        List<BAAttach> attaches = BADbHelper.getMsgAttaches(getContext(), msgid);
        for (int i = 0; i < attaches.size(); i++) {
            BAAttach attach = attaches.get(i);
            File file = new File(attach.getLocalPath());
            if (file.exists() && !UserConfig.getInstance().getLoginUserID().equals(ownerId)) {
                file.delete();
            }
            BADbHelper.deleteAttach(getContext(), attach.getAttachId());
        }
    }

    /**
     * Shows the loading dialog, then replaces the [token] placeholder of the formatted download
     * URL with the token off the main thread. Target type 1 opens the result in BAWebActivity,
     * type 2 hands it to any ACTION_VIEW handler, and any other type shows a toast; the dialog is
     * hidden on every path.
     */
    private void openOfficialApp(final BAApp app) {
        String link = CommonUtils.formatAppUrl(app.getDownloadUrl());
        final String url = link;
        getLoadingDialog().showLoading();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String tokenName = CommonUtils.getToken();
                String authUrl = "";
                // An empty token yields an empty URL rather than the unfilled template, which
                // onPostExecute then treats as nothing to open for types 1 and 2.
                if (!TextUtils.isEmpty(tokenName)) {
                    authUrl = url.replace("[token]", tokenName);
                }
                return authUrl;
            }

            @Override
            protected void onPostExecute(String authUrl) {
                super.onPostExecute(authUrl);
                // With no token nothing is opened (the toast for other types still shows).
                if (TextUtils.isEmpty(authUrl) && (app.getTargetType() == 1 || app.getTargetType() == 2)) {
                    getLoadingDialog().hideLoading();
                    return;
                }
                if (app.getTargetType() == 1) {
                    Intent intent = new Intent(getActivity(), BAWebActivity.class);
                    intent.setData(Uri.parse(authUrl));
                    startActivity(intent);
                } else if (app.getTargetType() == 2) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(authUrl));
                    startActivity(intent);
                } else {
                    CommonUtils.showToast(getActivity(), R.string.im_forbid_show_user_infos);
                }
                getLoadingDialog().hideLoading();
            }
        }.execute();
    }

    /**
     * Removes all pending load tasks, badge updates and messages so none of them touches the
     * destroyed views, then drops the message receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
        unregisterMsgReceiver();
    }

    /**
     * Sums unread counts by recent type: person chats by owner and contact, groups and discussions
     * unless shielded, apps by the ID parsed from content, and the mass-message, meeting,
     * collection, live-meeting and friend-invite counters for types 5 to 9. Type 10 and unknown
     * types add nothing. Example: a person chat with 3 unread and a shielded group with 5 give 3.
     */
    private int countUnread(List<BARecent> recents) {
        String ownerId = UserConfig.getInstance().getLoginUserID();
        String fromId;
        int bubble = 0;
        if (recents == null || recents.size() == 0) {
            return 0;
        }
        for (BARecent recent : recents) {
            switch (recent.getType()) {
                case 1:
                    bubble += RecentModel.getPersonUnreadCount(getContext(), ownerId, recent.getID());
                    break;
                case 2: {
                    if (!GroupMsgHelper.isMsgShielded(recent.getID())) {
                        bubble += RecentModel.getGroupUnreadCount(getContext(), recent.getID());

                    }
                }
                break;
                case 3:
                    if (!GroupMsgHelper.isMsgShielded(recent.getID())) {
                        bubble += RecentModel.getGroupUnreadCount(getContext(), recent.getID());
                    }
                    break;
                case 4: {
                    int unreadBubble = 0;
                    fromId = RecentAdapter.getApp(recent.getContent()).getID();
                    unreadBubble = BADbHelper.getAppUnreadCount(getContext(), fromId);
                    bubble += unreadBubble;
                }
                break;
                case 5:
                    bubble += RecentModel.getMassMsgUnreadCount(getContext());
                    break;
                case 6:
                    bubble += RecentModel.getMeetingUnreadCount(getContext(), "MeetReq");
                    break;
                case 7:
                    bubble += RecentModel.getCollectionUnreadCount(getContext());
                    break;
                case 8:
                    bubble += RecentModel.getMeetingUnreadCount(getContext(), "LiveMeetReq");
                    break;
                case 9:
                    bubble += RecentModel.getFriendInviteUnreadCount(getContext());
                    break;
            }
        }
        return bubble;
    }

    /**
     * Makes the banner visible; true says the PC is logged in with phone notifications on, false
     * says they are off.
     */
    private void showPcOfflineText(boolean offline) {
        pcOfflineText.setVisibility(View.VISIBLE);
        if (offline) {
            pcOfflineText.setText("电脑端已登录，手机通知已开启");
        } else {
            pcOfflineText.setText("电脑端已登录，手机通知已关闭");
        }
    }

    private void hidePcOfflineText() {
        pcOfflineText.setVisibility(View.GONE);
    }
}
