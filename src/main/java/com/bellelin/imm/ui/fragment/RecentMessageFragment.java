package com.bellelin.imm.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.adapter.RecentAdapter;
import com.bellelin.imm.ui.contact.RecentListLoader;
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
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentMessageFragment extends TitleBarFragment {
    private static final int UPDATE_DELAY_MS = 500;
    private static final int CONTACT_INFO_REQUEST = 1;
    private static final int TITLE_NORMAL = 0;
    private static final int TITLE_NOT_LOGIN = 1;
    private static final int TITLE_LOGIN_ING = 2;
    private static final int TITLE_GETTING_MSG = 3;

    private SwipeRecyclerView recentListView;
    private RelativeLayout emptyView;

    private RecentAdapter adapter;
    private LayoutInflater layoutInflater;
    private LoadingDialog progressDialog;
    private RecentListLoader recentManager;

    private List<BARecent> recentList;
    private int titleState;
    private String groupingId;
    private TextView pcOfflineSetting;
    /**
     * Static, so shared by every instance of this fragment; the most recent broadcast wins.
     */
    public static boolean pcOnline;
    public static boolean offlinePush;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0x1234 is the code refreshRecent sends after reloading recentList. setRecents must
            // run before updateMsgPoint, which counts from the adapter's list.
            if (msg.what == 0x1234) {
                // An empty list shows emptyView in place of the list.
                if (recentList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recentListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recentListView.setVisibility(View.VISIBLE);
                }
                adapter.setRecents(recentList);
                adapter.notifyDataSetChanged();
                updateMsgPoint();
            }
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.OnRevokeNotice".equals(intent.getAction())) {
                handleRevoke(intent);
                refreshRecent();
            } else if ("com.bellelin.imm.inviteFriendNIVR".equals(intent.getAction())) {
                String userId = intent.getStringExtra("userId");
                int replyStatus = intent.getIntExtra("replyStatus", 0);
                // A missing replyStatus counts as 0. In that case a type-1 recent is created only
                // if none exists for this user, so a repeat broadcast adds no duplicate.
                if (replyStatus == 0) {
                    BARecent recent = BADataHelper.getRecent(context, userId, 1);
                    if (recent == null) {
                        recent = new BARecent();
                        recent.setID(userId);
                        recent.setType(1);
                        recent.setDate(System.currentTimeMillis());
                        BADataHelper.saveRecent(context, recent);
                    }
                }
                refreshRecent();
            } else if ("com.bellelin.imm.msgReceived".equals(intent.getAction()) || "com.bellelin.imm.GMsgReceived".equals(intent.getAction())) {
                refreshRecent();
            } else if ("com.bellelin.imm.OnlineChange".equals(intent.getAction())) {
                pcOnline = intent.getBooleanExtra("isPcOnline", false);
                offlinePush = intent.getBooleanExtra("isOfflinePush", false);
                if (pcOnline) {
                    showPcOnlineStatus(offlinePush);
                } else {
                    hidePcOnlineStatus();
                }
                // Returns before the trailing updateMsgPoint, unlike every other action.
                return;
            } else if ("com.bellelin.imm.offlinePushChange".equals(intent.getAction())) {
                offlinePush = intent.getBooleanExtra("isOfflinePush", false);
                // Uses the pcOnline value kept from the last OnlineChange broadcast.
                if (pcOnline) {
                    showPcOnlineStatus(offlinePush);
                } else {
                    hidePcOnlineStatus();
                }
                refreshRecent();
            }
            // Registered actions without their own branch reach only this badge update.
            updateMsgPoint();
        }
    };

    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleGroupIntent(intent);
        }
    };

    private boolean messageReceiverRegistered;
    private boolean groupReceiverRegistered;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CONTACT_INFO_REQUEST: {
                // Loading stays visible until handleGroupIntent sees a matching OnFetchGroupInfo.
                getLoadingDialog().showLoading();
                // Assumes a non-null result carrying a comma-separated id list. Self is put first
                // when absent. Example: "a,b" with self "s" gives [s, a, b].
                String uid = data.getStringExtra("selectResult");
                List<String> uidList = new ArrayList<>();
                uidList.addAll(Arrays.asList(uid.split(",")));
                String selfId = ImConfig.getInstance().getUserId();
                if (!uidList.contains(selfId)) {
                    uidList.add(0, selfId);
                }
                BAIMManager.getInstance().createGroupWithMembers(uidList);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.im_fragment_msg, container, false);
        recentManager = new RecentListLoader(getContext());
        // Paired with unregisterMessageReceiver in onDestroyView. The flag makes a second
        // onCreateView a no-op.
        registerMessageReceiver();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pcOfflineSetting = view.findViewById(R.id.tv_pc_offline_setting);
        pcOfflineSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PcOfflineSettingActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.im_fake_anim);
            }
        });
        recentListView = view.findViewById(R.id.recent_list_view);
        emptyView = view.findViewById(R.id.recent_empty);

        initTitleViews(view.findViewById(R.id.view_msg_fragment_title));
        titleRightFun1.setCompoundDrawables(AppUtils.getBoundedDrawable(getActivity(), R.drawable.im_recent_menu_add_no), null, null, null);
        titleRightFun1.setVisibility(View.VISIBLE);

        titleSearchBar = view.findViewById(R.id.view_search_bar);
        titleSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchFromRecentActivity.class));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        // The creator reads adapter only when a menu is built, so creating adapter after this call
        // is fine. setupListeners needs adapter, so it must follow.
        setupSwipeMenu();
        adapter = new RecentAdapter(getActivity());
        recentListView.setAdapter(adapter);
        recentListView.setLayoutManager(new LinearLayoutManager(getContext()));
        setupListeners();
        // Before the first refresh the adapter list may be null or empty; countUnread returns 0
        // for both.
        updateMsgPoint();

        // 初始化二维码扫描
        com.uuzuche.lib_zxing.activity.ZXingLibrary.initDisplayOpinion(getContext());
    }

    private void setupSwipeMenu() {
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Only view types 1 and 2 get swipe items; any other type gets an empty menu.
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        addMenuItem(rightMenu, R.string.im_text_untop, R.dimen.recent_swipe_menu_top_width, R.color.colorSwipeMenuTop);
                        addMenuItem(rightMenu, R.string.im_text_delete, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuDelete);
                        break;
                    case 2:
                        addMenuItem(rightMenu, R.string.im_text_top, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuTop);
                        addMenuItem(rightMenu, R.string.im_text_delete, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuDelete);
                        break;
                }
            }

            private void addMenuItem(SwipeMenu menu, int strId, int widthId, int colorId) {
                SwipeMenuItem item = new SwipeMenuItem(getActivity());
                item.setBackground(new ColorDrawable(getResources().getColor(colorId)));
                // getDimension returns pixels as a float; the cast truncates, so 72.75 becomes 72.
                item.setWidth((int) getActivity().getResources().getDimension(widthId));
                item.setText(strId);
                item.setTextSize(16);
                item.setTextColor(Color.WHITE);
                item.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

                menu.addMenuItem(item);
            }
        };

        recentListView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.closeMenu();
                BARecent recent = adapter.getRecent(position);
                // Type 2 rows were offered "top" by the creator, so they are pinned; type 1 rows
                // were offered "untop", so pinning is cancelled.
                if (menuBridge.getPosition() == 0) {
                    if (adapter.getItemViewType(position) == 2) {
                        BADataHelper.pinRecent(getActivity(), recent);
                    } else {
                        BADataHelper.unpinRecent(getActivity(), recent);
                    }
                } else if (menuBridge.getPosition() == 1) {
                    BADataHelper.deleteRecent(getActivity(), recent);
                }
                refreshRecent();
            }
        });

        recentListView.setSwipeMenuCreator(mSwipeMenuCreator);
    }

    public void setTitleState(int state) {
        titleState = state;
        updateTitle();
    }

    private void updateTitle() {
        // setTitleState may run before the title views are bound; the state is kept and applied on
        // the next call. An unknown state leaves the text unchanged.
        if (titleName == null) {
            return;
        }
        String title = getString(R.string.im_text_recent_message);
        switch (titleState) {
            case TITLE_NORMAL:
                titleName.setText(title);
                break;
            case TITLE_NOT_LOGIN: {
                String appendTitle = getString(R.string.im_recent_title_state_not_login);
                titleName.setText(title + appendTitle);
                break;
            }
            case TITLE_LOGIN_ING: {
                String appendTitle = getString(R.string.im_recent_title_state_login_ing);
                titleName.setText(title + appendTitle);
                break;
            }
            case TITLE_GETTING_MSG: {
                String appendTitle = getString(R.string.im_recent_title_state_getting_msg);
                titleName.setText(title + appendTitle);
                break;
            }
        }
    }

    private long lastPointTime = 0;

    private void updateMsgPoint() {
        long currentTime = SystemClock.uptimeMillis();
        // Same 500 ms window as refreshRecent, tracked separately. A dropped call is not retried,
        // so the badge keeps its last count until a later call is accepted.
        if (currentTime - lastPointTime < UPDATE_DELAY_MS) {
            return;
        }
        lastPointTime = currentTime;
        // The count is taken now from the adapter's current list and delivered 500 ms later, so it
        // reflects the list at call time.
        final int count = countUnread(adapter.getRecents());
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                ((BAMainActivity) getActivity()).showMsgPoint(count);
            }
        };
        uiHandler.postAtTime(call, currentTime + UPDATE_DELAY_MS);
    }

    private void setupListeners() {
        adapter.setListener(this::openRecent);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }
                showAddPopup(v);
            }
        });
    }

    private void openRecent(View view, int pos) {
        BARecent item = adapter.getRecent(pos);
        switch (item.getType()) {
            // Types 1 and 7 both open a one-to-one chat. Types not listed are ignored.
            case 1: //单聊
            case 7: {
                Intent in = new Intent(getActivity(), BAChatToPersonActivity.class);
                in.putExtra("contactID", item.getID());
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                break;
            }
            case 2:
                Intent in = new Intent(getActivity(), BAChatToGroupActivity.class);
                in.putExtra("contactID", item.getID());
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                break;
            case 3:
                in = new Intent(getActivity(), BAChatToDiscussActivity.class);
                in.putExtra("contactID", item.getID());
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                break;
            case 4: {
                BAApp app = RecentAdapter.parseApp(item.getExt());
                // Marked read before the refresh below so the row redraws without its unread
                // count.
                BADataHelper.markAppMsgsRead(getContext(), app.getAppId());
                adapter.notifyDataSetChanged();
                openApp(app);
                break;
            }
            case 5:
                startActivity(new Intent(getContext(), BAMassMsgListActivity.class));
                break;
            case 6: {
                // Meeting lists open only when meetings are enabled and server mode is not 1; type
                // 8 opens the same list with isMeeting false.
                if (ImConfig.getInstance().isVideoUse() && ImConfig.getInstance().getServerType() != 1) {
                    startActivity(new Intent(getContext(), BAMeetingListActivity.class));
                } else {
                    ToastUtils.showToastRes(R.string.im_meeting_unsupported);
                }
                break;
            }
            case 8: {
                if (ImConfig.getInstance().isVideoUse() && ImConfig.getInstance().getServerType() != 1) {
                    Intent intent = new Intent(getContext(), BAMeetingListActivity.class);
                    intent.putExtra("isMeeting", false);
                    startActivity(intent);
                } else {
                    ToastUtils.showToastRes(R.string.im_meeting_unsupported);
                }
                break;
            }
            case 9:
                startActivity(new Intent(getContext(), BAFriendInviteActivity.class));
                break;
            case 10: {
                BAApp app = RecentAdapter.parseApp(item.getExt());
                // The app id is copied into the description before the app is handed on.
                app.setAppDesc(app.getAppId());
                BADataHelper.markAppMsgsRead(getContext(), app.getAppId());
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), BAOfficialActivity.class);
                intent.putExtra("BAApp", app);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }

    private void registerMessageReceiver() {
        if (messageReceiverRegistered) {
            return;
        }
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
        filter.addAction("com.bellelin.imm.onRevokeNoticeRefresh");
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

        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(messageReceiver, filter);
        }
        messageReceiverRegistered = true;
    }

    private void handleGroupIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.bellelin.imm.OnCreateGroupOK".equals(action)) {
            //服务器返回创建群组成功, 群组id, 等待onFetchGroupInfo
            groupingId = intent.getStringExtra("groupingID");
            return;
        } else if ("com.bellelin.imm.OnFetchGroupInfo".equals(action)) {
            String groupId = intent.getStringExtra("groupingID");
            // Opens the group chat when the fetched id is non-empty and equals the one saved from
            // OnCreateGroupOK.
            if (!TextUtils.isEmpty(groupId) && groupId.equals(groupingId)) {
                getLoadingDialog().hideLoading();
                Intent in = new Intent(getActivity(), BAChatToGroupActivity.class);
                in.putExtra("contactID", groupId);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        }
    }

    private void unregisterMessageReceiver() {
        if (!messageReceiverRegistered) {
            return;
        }
        getActivity().unregisterReceiver(messageReceiver);
        messageReceiverRegistered = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Show and hide do not trigger onResume, so a fragment becoming visible again
            // refreshes here.
            refreshRecent();
        }
    }

    private void showAddPopup(View view) {
        final View popupView = layoutInflater.inflate(R.layout.im_popup_menu_recent_add, null);
        TextView line1 = popupView.findViewById(R.id.line_1);
        TextView line2 = popupView.findViewById(R.id.line_2);
        LinearLayout createDiscuss = popupView.findViewById(R.id.lin_popup_recent_add_discuss);
        LinearLayout start_group_chat = popupView.findViewById(R.id.lin_popup_recent_add_group);
        LinearLayout my_pc = popupView.findViewById(R.id.lin_popup_recent_my_pc);
        LinearLayout scandCode = popupView.findViewById(R.id.lin_popup_scan);
        LinearLayout addFriend = popupView.findViewById(R.id.lin_add_friend);
        TextView addFriendLine = popupView.findViewById(R.id.lin_line);

        int clientFlag = ImConfig.getInstance().getClientFlag();

        // Bit 0x400 of the client flag shows the add-friend row and its divider; without it both
        // are hidden.
        if ((clientFlag & 0x400) != 0) {
            addFriend.setVisibility(View.VISIBLE);
            addFriendLine.setVisibility(View.VISIBLE);
        } else {
            addFriend.setVisibility(View.GONE);
            addFriendLine.setVisibility(View.GONE);
        }

        int msgACE = ImConfig.getInstance().getMsgAce();
        // With bit 0x20 set, both group-creation rows and their dividers are hidden; otherwise
        // they stay as laid out.
        if ((msgACE & 0x20) != 0) {
            createDiscuss.setVisibility(View.GONE);
            start_group_chat.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        // Focusable, so touches outside dismiss it; the background drawable set below is what
        // allows outside-touch dismissal on older platforms.
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        createDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), BAContactOrgListActivity.class);
                in.putExtra("selectMode", BAContact.SELECT_MODE_MULTI);
                startActivityForResult(in, CONTACT_INFO_REQUEST);
                popup.dismiss();
            }
        });

        start_group_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), BACreateGroupActivity.class);
                startActivity(in);
                popup.dismiss();
            }
        });

        my_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), BAChatToPersonActivity.class);
                in.putExtra("contactID", ImConfig.getInstance().getUserId());
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                popup.dismiss();
            }
        });

        scandCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is asked only after vibrate is granted, and scanning starts
                // only when both are. The popup closes at once, without waiting for the answers.
                PermissionUtil.requestPermission(getActivity(), Manifest.permission.VIBRATE, getString(R.string.im_text_vibrate), 1100,
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                PermissionUtil.requestPermission(getActivity(), Manifest.permission.CAMERA, getString(R.string.im_text_take_photo),
                                        1000, new PermissionUtil.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(getActivity(), BAScanCodeZxingActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                popup.dismiss();
            }
        });

        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), BAFriendInviteActivity.class);
                startActivity(in);
                popup.dismiss();
            }
        });

        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(view);
        // The window dims while the popup is open; the dismiss listener restores alpha 1 on every
        // close path.
        setWindowAlpha(0.8f);
    }

    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window, not only to this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    @Override
    public LoadingDialog getLoadingDialog() {
        // Created once on first use and reused, so showLoading and hideLoading act on the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        return progressDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecent();
        updateMsgPoint();
        // Paired with unregisterGroupReceiver in onStop. The flag keeps repeated onResume calls
        // from registering twice.
        registerGroupReceiver();
        // Only shows the status here; hiding happens only on an OnlineChange broadcast.
        if (SettingsStore.getInstance().isPcOnline()) {
            showPcOnlineStatus(SettingsStore.getInstance().isOfflinePush());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterGroupReceiver();
    }

    private void registerGroupReceiver() {
        if (groupReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnCreateGroupOK");
        filter.addAction("com.bellelin.imm.OnFetchGroupInfo");

        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(groupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(groupReceiver, filter);
        }
        groupReceiverRegistered = true;
    }

    private void unregisterGroupReceiver() {
        if (!groupReceiverRegistered) {
            return;
        }
        getActivity().unregisterReceiver(groupReceiver);
        groupReceiverRegistered = false;
    }

    private long lastRefreshTime = 0;

    private synchronized void refreshRecent() {
        long currentTime = SystemClock.uptimeMillis();
        // Calls within 500 ms of the last accepted refresh are dropped, not deferred. Example:
        // calls at 0, 300 and 600 ms run only the ones at 0 and 600.
        if (currentTime - lastRefreshTime < UPDATE_DELAY_MS) {
            return;
        }
        lastRefreshTime = currentTime;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                // recentList is replaced as a whole, capped at 200 entries, and only read by
                // handleMessage after the 0x1234 message below.
                recentList = recentManager.getRecentList(200);
                // Sorted newest first by time here; the second sort by topTime is stable, so
                // pinned rows lead and ties keep this recency order. Example: A(top 0, time 5),
                // B(top 9, time 1), C(top 0, time 7) ends as B, C, A.
                Collections.sort(recentList, new Comparator<BARecent>() {
                    @Override
                    public int compare(BARecent o1, BARecent o2) {
                        if (o2.getDate() - o1.getDate() < 0) {
                            return -1;
                        } else if (o2.getDate() == o1.getDate()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
                List<String> uidList = new ArrayList<>();
                for (BARecent item : recentList) {
                    if (item.getType() == 1) {
                        uidList.add(item.getID());
                    }

                }
                Collections.sort(recentList, new Comparator<BARecent>() {
                    @Override
                    public int compare(BARecent o1, BARecent o2) {
                        if (o2.getTop() - o1.getTop() < 0) {
                            return -1;
                        } else if (o2.getTop() == o1.getTop()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
                BAIMManager.getInstance().addContacts(uidList);
                Message message = new Message();
                message.what = 0x1234;
                uiHandler.sendMessage(message);
            }
        };
        // postAtTime takes an uptimeMillis base, matching currentTime. The load and both sorts run
        // on uiHandler's thread 500 ms after the accepted call.
        uiHandler.postAtTime(call, currentTime + UPDATE_DELAY_MS);
    }

    /* 处理撤回消息 */
    private void handleRevoke(Intent intent) {
        Bundle bundle = intent.getBundleExtra("com.bellelin.imm.RevokeMsgId");
        BARevokeMsg msg = bundle.getParcelable("revoke");
        BANormalMsg msg2 = BADataHelper.getNormalMsgById(getContext(), msg.getMsgId());
        // flagged message: delete it together with its attachments
        if (msg2 != null && (msg2.getFlag() & 0x1000000) != 0) {
            BADataHelper.deleteNormalMsg(getContext(), msg2.getId());
            deleteAttachments(msg2.getId(), ImConfig.getInstance().getUserId());
        } else {
            // A non-empty group id selects the group message setters; otherwise the one-to-one
            // setters are used. Both mark the message with status 100 (revoked, as the chat list reads
            // it) and the withdrawn subject; the revoker goes into its attachment name.
            if (!msg.getGroupId().equals("")) {
                BADataHelper.updateGroupMsgStatus(getContext(), msg.getMsgId(), 100);
                BADataHelper.updateGroupMsgSubject(getContext(), msg.getMsgId(), getString(R.string.im_msg_subject_msg_withdrawn));
                // With revoke type 1 and an admin id present, the admin is recorded as the revoker
                // instead of the revoking user.
                if (msg.getIsAdmin() == 1 && !TextUtils.isEmpty(msg.getRevokeUser())) {
                    BADataHelper.updateAttachName(getContext(), msg.getMsgId(), "revokeUserId:" + msg.getRevokeUser());
                } else {
                    BADataHelper.updateAttachName(getContext(), msg.getMsgId(), "revokeUserId:" + msg.getRevokeUser());
                }
            } else {
                BADataHelper.updateNormalMsgStatus(getContext(), msg.getMsgId(), 100);
                BADataHelper.updateNormalMsgSubject(getContext(), msg.getMsgId(), getString(R.string.im_msg_subject_msg_withdrawn));
                BADataHelper.updateAttachName(getContext(), msg.getMsgId(), "revokeUserId:" + msg.getRevokeUser());
            }
        }
        adapter.notifyDataSetChanged();
        // Rebroadcasts the same bundle under a new action. This fragment also listens for it, so
        // messageReceiver handles it only by its final updateMsgPoint call.
        Intent intent2 = new Intent("com.bellelin.imm.onRevokeNoticeRefresh");
        intent2.putExtra("com.bellelin.imm.RevokeMsgId", bundle);
        requireActivity().sendBroadcast(intent2);
    }

    protected void deleteAttachments(String id, String userID) {
        List<BAAttach> attachs = BADataHelper.getAttachesByMsgId(getContext(), id);
        BAAttach attach;
        for (int i = 0; i < attachs.size(); i++) {
            attach = attachs.get(i);
            File file = new File(attach.getLocalPath());
            // A file is removed only when userID differs from the current user. handleRevoke
            // passes the current user, so there only the attachment rows are deleted and local
            // files stay.
            if (file.exists() && !ImConfig.getInstance().getUserId().equals(userID)) {
                file.delete();
            }
            BADataHelper.deleteAttach(getContext(), attach.getAttachId());
        }
    }

    private void openApp(final BAApp app) {
        final String url = AppUtils.getAppUrl(app.getPackageName());
        getLoadingDialog().showLoading();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... parameters) {
                String token = AppUtils.getToken();
                if (!TextUtils.isEmpty(token)) {
                    // The url's "[token]" placeholder is filled in. With no token the result is an
                    // empty string, and nothing is opened (the toast for other statuses still shows).
                    return url.replace("[token]", token);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (TextUtils.isEmpty(result) && (app.getAppStatus() == 1 || app.getAppStatus() == 2)) {
                    getLoadingDialog().hideLoading();
                    return;
                }
                // App status 1 opens the result in the in-app web view, 2 in an external viewer,
                // and anything else shows a toast. Loading is hidden in all three cases.
                if (app.getAppStatus() == 1) {
                    Intent intent = new Intent(getActivity(), BAWebActivity.class);
                    intent.setData(Uri.parse(result));
                    startActivity(intent);
                } else if (app.getAppStatus() == 2) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(result));
                    startActivity(intent);
                } else {
                    ToastUtils.showToastRes(R.string.im_forbid_show_user_infos);
                }
                getLoadingDialog().hideLoading();
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMessageReceiver();
    }

    private int countUnread(List<BARecent> recentList) {
        String uid = ImConfig.getInstance().getUserId();
        int cnt = 0;
        if (recentList == null || recentList.size() == 0) {
            return cnt;
        }
        for (BARecent item : recentList) {
            switch (item.getType()) {
                case 1:
                    cnt += RecentListLoader.countUnreadMessages(getContext(), uid, item.getID());
                    break;
                case 3:
                case 2:
                    // Group and discussion rows add to the count only when not muted.
                    if (!BAUtils.isNotDisturb(item.getID())) {
                        cnt += RecentListLoader.countPendingGroupMessages(getContext(), item.getID());
                    }
                    break;
                case 7:
                    cnt += RecentListLoader.countSelfMessages(getContext());
                    break;
                case 6:
                    cnt += RecentListLoader.countPendingCommands(getContext(), "MeetReq");
                    break;
                case 8:
                    cnt += RecentListLoader.countPendingCommands(getContext(), "LiveMeetReq");
                    break;
                case 5:
                    cnt += RecentListLoader.countPendingContacts(getContext());
                    break;
                case 4: {
                    BAApp app = RecentAdapter.parseApp(item.getExt());
                    String appId = app.getAppId();
                    cnt += BADataHelper.countAppMsgs(getContext(), appId);
                    break;
                }
                case 9: // 好友请求
                    cnt += RecentListLoader.countPendingTasks(getContext());
                    break;
                default:
                    break;
            }
        }
        return cnt;
    }

    private void showPcOnlineStatus(boolean isOfflinePush) {
        pcOfflineSetting.setVisibility(View.VISIBLE);
        if (isOfflinePush) {
            pcOfflineSetting.setText(R.string.im_pc_online_notification_open);
        } else {
            pcOfflineSetting.setText(R.string.im_pc_online_notification_close);
        }
    }

    private void hidePcOnlineStatus() {
        pcOfflineSetting.setVisibility(View.GONE);
    }
}
