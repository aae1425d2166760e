/*
 * Shows a group's members in a list ordered owner first, then managers, then everyone else, and
 * acts on taps according to the integer selectMode passed in the starting intent. onCreate runs
 * initData (intent parsing, member loading, sorting), then initList (adapter and title), then
 * initListeners, then the broadcast registration, and the later steps read fields the earlier ones
 * filled. Depending on the mode, a tap opens a member's details, returns one id as the activity
 * result, toggles a multi-selection, or asks BAIMManager to transfer ownership or change a
 * manager. The search bar hands the mode's excluded and selected ids to a search activity, and
 * onActivityResult folds its answer back in. The broadcast receiver updates managerIds and muteMap
 * when group events arrive.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.adapter.ContactAdapter2;
import com.bellelin.imm.ui.search.SearchBackMultiFromGroupMembersActivity;
import com.bellelin.imm.ui.search.SearchGroupMemberActivity;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员列表
 */
public class BAGroupMembersActivity extends BABaseActivity implements ContactSelector {
    /**
     * Filled by ButterKnife.bind in onCreate and null before it, so the mute swipe menu setup in
     * initData only works because binding runs first.
     */
    @BindView(R.id.rv_member_list)
    SwipeRecyclerView rvMemberList;

    /**
     * Parsed from the comma-separated excludedIDs extra and later extended by the search-bar
     * handler; modes 4 and 5 refuse taps on these ids, and the adapter receives the list through
     * setSelectedIds.
     */
    private List<String> excludedIds; //不可选人员id
    /**
     * Reordered in place by sortMembers, both at load time and when a manager broadcast arrives.
     */
    private List<BAUser> members; //群成员列表
    /**
     * Read by the comparator, by the mode 2 and MODE_SET_MANAGER tap checks, and by the title-bar
     * check for MODE_FUN_AT; the manager broadcast adds or removes ids.
     */
    private List<String> managerIds; //管理员id
    private Context context;
    private BAGroup group;
    private ContactAdapter2 memberAdapter;
    /**
     * Read from the selectMode extra, default 0. Besides the named constants the code also
     * branches on the raw values 1, 2, 4 and 5, and MODE_DELETE_MANAGER is only used as the
     * request code for the multi-select search.
     */
    private int selectMode;
    public static final int MODE_CHANGE_OWNER = 10001;
    public static final int MODE_SET_MANAGER = 10002;
    public static final int MODE_DELETE_MANAGER = 10003;
    public static final int MODE_FUN_AT = 10004;
    public static final int MODE_MUTE = 10005;
    private String currentUserId;
    /**
     * Given to the adapter as remark names after loading.
     */
    private Map<String, String> userLabels = new HashMap<>();
    /**
     * Ids picked in modes 2, 4 and 5; onActivityResult can replace the whole list with the one the
     * search returns.
     */
    private List<String> selectedIds; //选中人员id
    /**
     * Caps selections in mode 4 only; taken from intentMaxSelect, default 9.
     */
    private int maxSelect;
    /**
     * Keys are the ids of muted members, each with value "1". The map is filled at load time,
     * toggled by the swipe menu and by mute broadcasts, and handed to the adapter through
     * setHiddenIds.
     */
    private Map<String, String> muteMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_group_members);
        // Must run before initData, which uses rvMemberList when it sets up the mute swipe menu.
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_group_member_title));
        initData();
        initList();
        initListeners();
        registerGroupEventReceiver();


    }

    private void initData() {
        context = this;
        selectedIds = new ArrayList<String>();
        excludedIds = new ArrayList<String>();
        currentUserId = ImConfig.getInstance().getUserId();
        selectMode = getIntent().getIntExtra("selectMode", 0);
        maxSelect = getIntent().getIntExtra("intentMaxSelect", 9);
        // selectedIDs is read only when the excludedIDs extra is absent. For example, excludedIDs
        // "a,b" gives excludedIds [a, b] and leaves selectedIds empty, and an empty excludedIDs
        // string fills neither list.
        if (getIntent().getStringExtra("excludedIDs") != null) {
            if (!getIntent().getStringExtra("excludedIDs").isEmpty()) {
                excludedIds.addAll(Arrays.asList(getIntent().getStringExtra("excludedIDs").split(",")));
            }
        } else if (getIntent().getStringExtra("selectedIDs") != null && !getIntent().getStringExtra("selectedIDs").isEmpty()) {
            selectedIds.addAll(Arrays.asList(getIntent().getStringExtra("selectedIDs").split(",")));
        }
        String contactId = getIntent().getStringExtra("contactID");
        // Looked up from local data by the contactID extra; most later steps read its owner id and
        // type.
        group = BADataHelper.getGroupById(this, contactId);
        // Swipe menus are set up here, before initList calls setAdapter.
        // SwipeRecyclerView accepts a menu creator and a menu listener only while no adapter is
        // set.
        if (selectMode == MODE_MUTE) {
            initMuteSwipeMenu();
        }
        //适配器
        memberAdapter = new ContactAdapter2(this, this);
        memberAdapter.setGroup(group);
        //成员列表
        members = new ArrayList<>();
        managerIds = new ArrayList<>();
        //加载群成员
        BADataHelper.loadGroupMembers(this, contactId, members, managerIds, userLabels, muteMap);
        //设置管理员
        memberAdapter.setManagerIds(managerIds);
        //设置成员列表
        memberAdapter.setContacts(members);
        //设置不可选名单
        memberAdapter.setSelectedIds(excludedIds);
        memberAdapter.setRemarkNames(userLabels);
        memberAdapter.setHiddenIds(muteMap);
        // Sorting happens before initList sets the adapter, so the first layout already shows the
        // ordered list.
        sortMembers();
    }

    /**
     * 群成员排序
     */
    private void sortMembers() {
        // With no members there is nothing to order, and without a group the comparator has no
        // owner id to compare against.
        if (members == null || members.size() == 0) {
            return;
        }
        if (group == null) {
            return;
        }
        // Orders the owner first, then managers, then other members, each tier by ascending string
        // id. Example: owner u5, managers [u3, u7], members [u1, u7, u5, u3] sort to [u5, u3, u7,
        // u1].
        Collections.sort(members, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((BAUser) o1, (BAUser) o2);
            }

            public int compareUsers(BAUser user1, BAUser user2) {
                String id1 = user1.getID();
                String id2 = user2.getID();

                if (id1.equals(group.getOwnerID())) {
                    return -1;
                } else if (id2.equals(group.getOwnerID())) {
                    return 1;
                }
                // A null managerIds drops the manager tier, and all non-owners sort by id alone.
                if (managerIds == null) {
                    return id1.compareTo(id2);
                } else {
                    if (managerIds.contains(id1)) {
                        return managerIds.contains(id2) ? id1.compareTo(id2) : -1;
                    } else if (managerIds.contains(id2)) {
                        return 1;
                    } else {
                        return id1.compareTo(id2);
                    }
                }
            }
        });
    }

    private void initList() {
        //设置RecyclerView布局和适配器
        rvMemberList.setLayoutManager(new LinearLayoutManager(this));
        rvMemberList.setAdapter(memberAdapter);
        //规范群成员列表标题

        if (group.getType() == 2) {
            titleName.setText(R.string.im_all_member);
        } else {
            titleName.setText(R.string.im_all_group_member);
        }
        //设置页面标题
        if (selectMode == MODE_CHANGE_OWNER) {
            titleName.setText(R.string.im_click_change_owner);
        } else if (selectMode == MODE_SET_MANAGER) {
            titleName.setText(R.string.im_click_set_manager);
        }

        // For multi-select modes, the confirm button starts visible only if selectedIDs pre-filled
        // the selection.
        if (selectMode == 2 || selectMode == 4 || selectMode == 5) {
            //设置右按钮
            titleRightFun1.setText(R.string.im_text_ensure);
            if (selectedIds.size() > 0) {
                titleRightFun1.setVisibility(View.VISIBLE);
            } else {
                titleRightFun1.setVisibility(View.INVISIBLE);
            }
        } else if (selectMode == MODE_FUN_AT) {
            if (group.getOwnerID().equals(currentUserId)
                    || (managerIds != null && managerIds.contains(currentUserId))) {
                //设置右按钮
                titleRightFun1.setText(R.string.im_attach_all);
                titleRightFun1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 禁言模式下为成员添加侧滑菜单
     */
    private void initMuteSwipeMenu() {
        // Builds one right-hand item per row from the adapter's view type: type 0 gets the unmute
        // label, type 1 the mute label, and any other type gets no menu.
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                switch (memberAdapter.getItemViewType(position)) {
                    case 0:
                        createMenuItem(rightMenu, R.string.im_chatUnmute, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuDelete);
                        break;
                    case 1:
                        createMenuItem(rightMenu, R.string.im_chatMute, R.dimen.recent_swipe_menu_normal_width, R.color.colorSwipeMenuDelete);
                        break;
                }
            }

            /**
             * 构建菜单项
             */
            private void createMenuItem(SwipeMenu rightMenu, int textRes, int swipeMenuNormalWidth, int res) {
                // Each item fills the row height and takes its width from the dimen resource; the
                // colour resource is resolved every time a menu is built.
                SwipeMenuItem deleteItem = new SwipeMenuItem(BAGroupMembersActivity.this);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(res)));
                deleteItem.setWidth((int) getResources().getDimension(swipeMenuNormalWidth));
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setText(textRes);
                deleteItem.setTextSize(16);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };

        rvMemberList.setSwipeMenuCreator(mSwipeMenuCreator);
        rvMemberList.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge closeable, int adapterPosition) {
                // The menu is closed first, and the member is then read from the adapter position
                // for both the server call and the local update.
                closeable.closeMenu();
                BAUser user = memberAdapter.getContact(adapterPosition);
                // Toggles mute for the swiped member: an id already in muteMap sends 0 to the
                // server, otherwise 1 is sent.
                if (muteMap.containsKey(user.getID())) {
                    //取消禁言
                    BAIMManager.getInstance().muteGroupMember(ImConfig.getInstance().getUserId(), ImConfig.getInstance().getSsid(), group.getID(), group.getName(), user.getID(), 0);
                } else {
                    //禁言
                    BAIMManager.getInstance().muteGroupMember(ImConfig.getInstance().getUserId(), ImConfig.getInstance().getSsid(), group.getID(), group.getName(), user.getID(), 1);
                }
                // muteMap is flipped locally at once instead of waiting for the mute broadcast,
                // and a later onGroupMuteNotice with status 0 or 1 sets the same state again.
                if (muteMap.containsKey(memberAdapter.getContact(adapterPosition).getID())) {
                    muteMap.remove(memberAdapter.getContact(adapterPosition).getID());
                } else {
                    muteMap.put(memberAdapter.getContact(adapterPosition).getID(), "1");
                }
                memberAdapter.setHiddenIds(muteMap);
                memberAdapter.notifyItemChanged(adapterPosition);
            }
        });
    }

    /**
     * 设置成员、搜索栏和右按钮的点击事件
     */
    private void initListeners() {

        // Every tap is routed by selectMode, and all branches start from the member at the tapped
        // adapter position.
        memberAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                BAUser user = memberAdapter.getContact(pos);
                // Mode 2 is a toggle multi-select with no cap. In groups whose type is not 2, the
                // owner can never be picked, and managers can be picked only when the logged-in
                // user is the owner.
                if (selectMode == 2) {
                    if (group != null && group.getType() != 2) {
                        if (user.getID().equals(group.getOwnerID())) {
                            return;
                        } else if (!BAIMManager.getInstance().getLoginInfo().getUserID().equals(group.getOwnerID())
                                && managerIds.contains(user.getID())) {
                            return;
                        }
                    }
                    if (isUserSelected(user.getID())) {
                        selectedIds.remove(user.getID());
                    } else {
                        selectedIds.add(user.getID());
                    }
                    memberAdapter.notifyDataSetChanged();
                    // The confirm button is shown exactly while at least one id is selected.
                    if (selectedIds.size() > 0) {
                        titleRightFun1.setVisibility(View.VISIBLE);
                    } else {
                        titleRightFun1.setVisibility(View.INVISIBLE);
                    }
                } else if (selectMode == 1) {
                    // Mode 1 returns the tapped id as selectResult and closes, the same as
                    // MODE_FUN_AT below.
                    Intent intent = new Intent();
                    intent.putExtra("selectResult", user.getID());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selectMode == MODE_CHANGE_OWNER) {
                    //选择群主
                    if (currentUserId.equals(user.getID())) {
                        ToastUtils.showToastRes(R.string.im_group_owner_forbid_change_to_self);
                        return;
                    }
                    // The loading dialog stays up until the onChangeOwner broadcast for this group
                    // hides it and closes the screen.
                    BAIMManager.getInstance().transferGroupOwner(group.getID(), user.getID());
                    getLoadingDialog().showLoading();
                } else if (selectMode == MODE_SET_MANAGER) {
                    //选择管理员
                    if (user.getID().equals(group.getOwnerID())) {
                        ToastUtils.showToastRes(R.string.im_set_manager_error);
                        return;
                    }
                    List<String> userId = new ArrayList<>();
                    userId.add(user.getID());
                    // isManager is the requested new state. It is true when the member is not
                    // currently a manager (or managerIds is null) and false when they are, so a
                    // tap toggles; tapping a current manager sends false.
                    boolean isManager = true;
                    if (!(managerIds == null || !managerIds.contains(user.getID()))) {
                        isManager = false;
                    }
                    BAIMManager.getInstance().setGroupAdmins(group.getID(), userId, isManager);
                    // The dialog is hidden when OnSetGroupManagerOK arrives for this group.
                    getLoadingDialog().showLoading();
                } else if (selectMode == MODE_FUN_AT) {
                    //群组发起@某人
                    Intent intent = new Intent();
                    intent.putExtra("selectResult", user.getID());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selectMode == 4) {
                    if (group == null) {
                        return;
                    }
                    //主动排除
                    if (user.getID().equals(currentUserId)) {
                        return;
                    }
                    for (int i = 0; i < excludedIds.size(); i++) {
                        if (excludedIds.get(i).equals(user.getID())) {
                            view.setClickable(false);
                            return;
                        }
                    }
                    if (isUserSelected(user.getID())) {
                        selectedIds.remove(user.getID());
                    } else {
                        if (selectedIds.size() < maxSelect) {
                            selectedIds.add(user.getID());
                        } else {
                            ToastUtils.showToastRes(R.string.im_group_voice_only_nine);
                        }
                    }
                    memberAdapter.notifyDataSetChanged();

                    if (selectedIds.size() > 0) {
                        titleRightFun1.setVisibility(View.VISIBLE);
                    } else {
                        titleRightFun1.setVisibility(View.INVISIBLE);
                    }

                    return;
                } else if (selectMode == 5) {
                    if (group == null) {
                        return;
                    }
                    //主动排除
                    if (user.getID().equals(currentUserId)) {
                        return;
                    }
                    for (int i = 0; i < excludedIds.size(); i++) {
                        if (excludedIds.get(i).equals(user.getID())) {
                            view.setClickable(false);
                            return;
                        }
                    }
                    if (isUserSelected(user.getID())) {
                        selectedIds.remove(user.getID());
                    } else {
                        selectedIds.add(user.getID());
                    }
                    memberAdapter.notifyDataSetChanged();

                    if (selectedIds.size() > 0) {
                        titleRightFun1.setVisibility(View.VISIBLE);
                    } else {
                        titleRightFun1.setVisibility(View.INVISIBLE);
                    }

                    return;
                } else {
                    //联系人详情界面
                    if (currentUserId.equals(user.getID())) {
                        ToastUtils.showToastRes(R.string.im_can_not_chat_to_self);
                        return;
                    }
                    Intent intent = new Intent(context, BAUserDetailActivity.class);
                    intent.putExtra("contactID", user.getID());
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a details activity already in the task and
                    // finishes those above it, instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        // The inherited titleLayout field is reassigned here, so from now on it points at the
        // search bar view.
        titleLayout = (LinearLayout) findViewById(R.id.rl_search_view);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two intents are prepared and the mode picks one. Modes 2, 4 and 5 use the
                // multi-select search; 0, MODE_CHANGE_OWNER, MODE_FUN_AT and MODE_SET_MANAGER use
                // the single-member search; any other mode starts nothing.
                Intent intent = new Intent(BAGroupMembersActivity.this, SearchBackMultiFromGroupMembersActivity.class);
                intent.putExtra("SEARCH_ID", group.getID());

                Intent searchGroupMemberIntent = new Intent(BAGroupMembersActivity.this, SearchGroupMemberActivity.class);
                searchGroupMemberIntent.putExtra("SEARCH_ID", group.getID());

                //绑定不同页面不同Contact
                if (selectMode == 0) {
                    startActivity(searchGroupMemberIntent);
                } else if (selectMode == MODE_CHANGE_OWNER) {
                    searchGroupMemberIntent.putExtra("NEED_BACK", true);
                    // Ids added to excludedIds in these branches stay there after the search
                    // returns, so isInExcludedList and the mode 4 and 5 tap checks see them too.
                    excludedIds.add(group.getOwnerID());
                    searchGroupMemberIntent.putStringArrayListExtra("EXCLUDE_USER_ID_LIST", (ArrayList) excludedIds);
                    startActivityForResult(searchGroupMemberIntent, MODE_CHANGE_OWNER);
                } else if (selectMode == MODE_FUN_AT) {
                    searchGroupMemberIntent.putExtra("NEED_BACK", true);
                    startActivityForResult(searchGroupMemberIntent, MODE_FUN_AT);
                } else if (selectMode == MODE_SET_MANAGER) {
                    searchGroupMemberIntent.putExtra("NEED_BACK", true);
                    excludedIds.addAll(managerIds);
                    if (!excludedIds.contains(group.getOwnerID())) {
                        excludedIds.add(group.getOwnerID());
                    }
                    searchGroupMemberIntent.putStringArrayListExtra("EXCLUDE_USER_ID_LIST", (ArrayList) excludedIds);
                    startActivityForResult(searchGroupMemberIntent, MODE_SET_MANAGER);
                } else if (selectMode == 2) {
                    // In mode 2 the owner is always excluded, and all managers are excluded too
                    // when the current user is one of them.
                    excludedIds.add(group.getOwnerID());
                    if (managerIds.contains(currentUserId)) {
                        excludedIds.addAll(managerIds);
                    }
                    intent.putStringArrayListExtra("EXCLUDE_USER_ID_LIST", (ArrayList) excludedIds);
                    intent.putStringArrayListExtra("SELECT_USER_ID_LIST", (ArrayList) selectedIds);
                    // Both multi-select searches use MODE_DELETE_MANAGER as the request code,
                    // which onActivityResult treats as returning a new selection list.
                    startActivityForResult(intent, MODE_DELETE_MANAGER);
                } else if (selectMode == 4 || selectMode == 5) {
                    excludedIds.add(currentUserId);
                    intent.putStringArrayListExtra("EXCLUDE_USER_ID_LIST", (ArrayList) excludedIds);
                    intent.putStringArrayListExtra("SELECT_USER_ID_LIST", (ArrayList) selectedIds);
                    startActivityForResult(intent, MODE_DELETE_MANAGER);
                }
            }
        });


        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }
                if (selectMode == MODE_FUN_AT) {//@所有人
                    Intent intent = new Intent();
                    // For MODE_FUN_AT the button returns a fixed selectResult value instead of a
                    // member id.
                    intent.putExtra("selectResult", "00000000");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selectMode == 2 || selectMode == 4
                        || selectMode == 5) {
                    // Joins the selected ids with commas in selection order; for example, [a, b,
                    // c] becomes "a,b,c", and an empty list gives an empty string.
                    StringBuilder selectResults = new StringBuilder();
                    for (int i = 0; i < selectedIds.size(); i++) {
                        if (i == 0) {
                            selectResults.append(selectedIds.get(i));
                        } else {
                            selectResults.append(",");
                            selectResults.append(selectedIds.get(i));
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("selectResult",  selectResults.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String resultId;
        switch (requestCode) {
            case MODE_CHANGE_OWNER:
                // The search result does not pass through the tap handler, so the self-transfer
                // and owner checks are made again here before calling BAIMManager.
                resultId = data.getStringExtra("RESULT_ID");
                if (ImConfig.getInstance().getUserId().equals(resultId)) {
                    ToastUtils.showToastRes(R.string.im_group_owner_forbid_change_to_self);
                    return;
                }
                BAIMManager.getInstance().transferGroupOwner(group.getID(), resultId);
                getLoadingDialog().showLoading();

                break;
            case MODE_SET_MANAGER:
                resultId = data.getStringExtra("RESULT_ID");
                if (resultId.equals(group.getOwnerID())) {
                    ToastUtils.showToastRes(R.string.im_set_manager_error);
                    return;
                }
                List<String> userId = new ArrayList<>();
                userId.add(resultId);
                boolean isManager = true;
                // This is the same toggle as in the tap handler: a current manager gets false, and
                // anyone else gets true.
                if (!(managerIds == null || !managerIds.contains(resultId))) {
                    isManager = false;
                }
                BAIMManager.getInstance().setGroupAdmins(group.getID(), userId, isManager);
                getLoadingDialog().showLoading();
                break;
            case MODE_DELETE_MANAGER:
                List<String> tempSelectedIds = data.getStringArrayListExtra("SELECT_USER_ID_LIST_BACK");
                // An empty returned list keeps the previous selection; a non-empty one replaces
                // selectedIds as a whole.
                if (tempSelectedIds.size() != 0) {
                    selectedIds = tempSelectedIds;
                }
                memberAdapter.notifyDataSetChanged();
                if (selectedIds.size() > 0) {
                    titleRightFun1.setVisibility(View.VISIBLE);
                } else {
                    titleRightFun1.setVisibility(View.INVISIBLE);
                }
                break;
            case MODE_FUN_AT:
                // The id picked in the search is passed straight back to this activity's caller.
                resultId = data.getStringExtra("RESULT_ID");
                Intent intent = new Intent();
                intent.putExtra("selectResult", resultId);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 注册群事件广播
     */
    private void registerGroupEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.onChangeOwner");
        intentFilter.addAction("com.bellelin.imm.OnSetGroupManagerOK");
        intentFilter.addAction("com.bellelin.imm.onGroupMuteNotice");
        // On Android 13 and later, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(groupEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(groupEventReceiver, intentFilter);
        }
    }


    /**
     * Owner and manager events are acted on only when their groupID matches this group, and each
     * one hides the loading dialog shown by the matching request.
     */
    private BroadcastReceiver groupEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.onChangeOwner".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("groupID");
                if (groupId != null && groupId.equals(group.getID())) {
                    getLoadingDialog().hideLoading();
                    finish();
                }
            } else if ("com.bellelin.imm.OnSetGroupManagerOK".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("groupID");
                // isManager true adds the listed ids to managerIds and false removes them; the
                // list is then re-sorted so promoted or demoted members move to their new tier.
                List<String> userId = intent.getStringArrayListExtra("userIDList");
                boolean isSet = intent.getBooleanExtra("isManager", false);
                if (groupId != null && groupId.equals(group.getID())) {
                    getLoadingDialog().hideLoading();
                    if (isSet) {
                        //设置管理员
                        managerIds.addAll(userId);
                    } else {
                        //取消管理员
                        managerIds.removeAll(userId);
                    }
                    sortMembers();
                    memberAdapter.notifyDataSetChanged();
                }
            } else if ("com.bellelin.imm.onGroupMuteNotice".equals(intent.getAction())) {
                String id = intent.getStringExtra("childID");
                String statu = intent.getStringExtra("muteStatus");
                // Maps the muteStatus string to 0 or 1. Any other value becomes -1 and matches no
                // case, so muteMap is left unchanged while the list still refreshes.
                int muteStatus = "0".equals(statu) ? 0 : "1".equals(statu) ? 1 : -1;
                switch (muteStatus) {
                    case 0:
                        muteMap.remove(id);
                        break;
                    case 1:
                        muteMap.put(id, "1");
                        break;
                }
                memberAdapter.notifyDataSetChanged();
            }
        }
    };

    private void unregisterGroupEventReceiver() {
        // Pairs with the registration in registerGroupEventReceiver. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        unregisterReceiver(groupEventReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterGroupEventReceiver();
    }

    @Override
    public int getSelectMode() {
        // The ContactSelector answers come straight from this activity's fields, so they follow
        // every change to the mode, exclusion and selection lists.
        return selectMode;
    }

    @Override
    public boolean isInExcludedList(String str) {
        return excludedIds.contains(str);
    }

    @Override
    public boolean isUserSelected(String userLoginName) {
        return selectedIds.contains(userLoginName);
    }

    @Override
    public boolean isOrgSelected(String orgID) {
        // Organisations are never reported as selected here.
        return false;
    }
}
