/*
 * Shows the contact list screen: once BaseFragment finds the view created and visible, initViews
 * builds a ContactListBuilder, a ContactAdapter and a broadcast receiver, then queues the first
 * reload. Broadcasts schedule either a light adapter refresh (user status) or a full reload 500 ms
 * later, so a burst of broadcasts usually collapses into one reload. Each reload rebuilds the list
 * through the loader unless the organisation is still updating, then hands the loader's contacts
 * to the adapter on the handler's thread. Tapping a row opens a detail or sub-list activity chosen
 * by the row's view type.
 */
package com.bellelin.imm.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.util.BAHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.adapter.ContactAdapter;
import com.bellelin.imm.ui.contact.ContactListBuilder;
import com.bellelin.imm.ui.search.SearchFromContactActivity;
import com.bellelin.imm.ui.view.BAContactDiscussListActivity;
import com.bellelin.imm.ui.view.BAContactFriendListActivity;
import com.bellelin.imm.ui.view.BAContactGroupListActivity;
import com.bellelin.imm.ui.view.BAContactOrgListActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;

/**
 * Acts as the adapter's ContactSelector in normal mode; the selector queries at the end of the
 * class answer false for every id.
 */
public class BAContactsFragment extends BaseFragment implements ContactSelector {
    @BindView(R.id.swipe_contacts_recyclerView) RecyclerView contactsRecyclerView;
    @BindView(R.id.contact_list_layout) LinearLayout layout;

    /**
     * Created in initViews; refreshAdapterTask and the adapter update in loadContacts assume
     * initViews has already run.
     */
    private ContactAdapter contactsAdapter;
    /**
     * Holds the built contact list; loadContacts rebuilds it and reads it back with getContacts,
     * and the null check there covers a loader with no list yet.
     */
    private ContactListBuilder contactLoader;

    private String currentUserId;

    // 广播接收器
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Status changes only need the existing rows redrawn, so they cancel any pending refresh
        // and schedule refreshAdapterTask; every other registered action schedules a full reload
        // instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.onUserStatusChanged".equals(intent.getAction())) {
                handler.removeCallbacks(refreshAdapterTask);
                handler.postDelayed(refreshAdapterTask, 500);
            }
            else if (intent.getAction().equals("com.bellelin.imm.OnAddFriendToGroupingOK")) { // 新建了好友分组 或 加了好友后
                // Unlike the other branches, this one does not cancel an already pending reload,
                // so two such broadcasts within 500 ms schedule two reloads.
                handler.postDelayed(reloadContactsTask, 500);
            }
            else if (intent.getAction().equals("com.bellelin.imm.getEntireOrgDone")) { // 获取组织架构完毕
                handler.removeCallbacks(reloadContactsTask); // 加个定时已缓冲短时间内多次获取组织架构的情况
                handler.postDelayed(reloadContactsTask, 500);
            }
            else { // 其他数据变化广播
                handler.removeCallbacks(reloadContactsTask); // 加个定时已缓冲短时间内多次数据变化的情况
                handler.postDelayed(reloadContactsTask, 500);
            }
        }
    };

    // 刷新联系人列表
    private Runnable refreshAdapterTask = new Runnable() {
        @Override
        public void run() {
            // Redraws with the adapter's current data; no contacts are rebuilt.
            contactsAdapter.refresh();
        }
    };

    private Runnable reloadContactsTask = new Runnable() {
        @Override
        public void run() {
            loadContacts();
        }
    };

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the fragment; it only carries posted Runnables, so handleMessage adds nothing to the
     * default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Rebuilds the list only when BAIMManager reports no organisation update in progress;
     * otherwise the previous list is shown again, and a getEntireOrgDone broadcast, if received,
     * schedules another reload.
     */
    private void loadContacts() {
        if (!BAIMManager.getInstance().isUpdatingOrg()) {
            contactLoader.loadContacts();
        }

        // Posting to the handler moves the adapter update onto the handler's thread whichever
        // thread loadContacts runs on, for example when started through BAHelper.post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contactLoader.getContacts() != null) {
                    contactsAdapter.setContacts(contactLoader.getContacts());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_fragment_contacts;
    }

    @Override
    protected void initViews() {
        // initViews can run again through loadData(true), which replaces the loader and adapter
        // with new ones.
        contactLoader = new ContactListBuilder(getContext());

        layout.setBackgroundColor(Color.WHITE);

        initTitleViews(this.rootView.findViewById(R.id.view_contacts_title));
        titleSearchBar = (LinearLayout) this.rootView.findViewById(R.id.view_contacts_search_bar);
        titleSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchFromContactActivity.class);
                startActivity(intent);
            }
        });

        // Guarded by receiverRegistered, so a repeated initViews does not register the receiver
        // twice.
        registerStatusReceiver();

        titleName.setText(R.string.im_navigation_contacts);
        currentUserId = ImConfig.getInstance().getUserId();

        // 提取联系人
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsAdapter = new ContactAdapter(getActivity(), this);
        contactsRecyclerView.setAdapter(contactsAdapter);
        // Types without a target activity make the tap do nothing; user rows pass only contactID,
        // while org and grouping rows also pass the row's item type as contactType.
        contactsAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                int itemType = contactsAdapter.getItemViewType(position);
                BAContact contactData = contactsAdapter.getContact(position);

                Class<?> target = getActivityClassForType(itemType);
                if (null == target) {
                    return;
                }

                Intent intent = new Intent(getActivity(), target);

                switch (itemType) {
                    case BAContact.ITEM_USER:{
                        intent.putExtra("contactID", contactData.getID());
                        startActivity(intent);
                    }break;
                    case BAContact.ITEM_COMPANY:
                    case BAContact.ITEM_SELF_DEPT:
                    case BAContact.ITEM_COOR:
                    case BAContact.ITEM_GROUPING_GROUP:
                    case BAContact.ITEM_GROUPING_DISCUSS:
                    case BAContact.ITEM_GROUPING_FRIEND:
                    {
                        // A self-department row without an ID opens nothing.
                        if(contactData.getItemType() == BAContact.ITEM_SELF_DEPT && TextUtils.isEmpty(contactData.getID())){
                            return;
                        }

                        intent.putExtra("contactID", contactData.getID());
                        intent.putExtra("contactType", contactData.getItemType());
                        startActivity(intent);
                    }break;
                    default:{
                    }break;
                }
            }
        });

        // 加载一维数据列表
        BAHelper.getInstance().post(reloadContactsTask);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Maps a row view type to the activity it opens: users to BAUserDetailActivity; company,
     * own-department and ITEM_COOR rows to BAContactOrgListActivity; each grouping to its own list
     * activity; anything else to null.
     */
    private Class<?> getActivityClassForType(int type) {
        Class<?> target = null;

        switch (type) {
            case BAContact.ITEM_USER: { target = BAUserDetailActivity.class; }break;
            case BAContact.ITEM_COMPANY:
            case BAContact.ITEM_SELF_DEPT:
            case BAContact.ITEM_COOR: { target = BAContactOrgListActivity.class; }break;
            case BAContact.ITEM_GROUPING_GROUP: { target = BAContactGroupListActivity.class; }break;
            case BAContact.ITEM_GROUPING_FRIEND: { target = BAContactFriendListActivity.class; }break;
            case BAContact.ITEM_GROUPING_DISCUSS: { target =  BAContactDiscussListActivity.class; }break;
            default:
                break;
        }

        return target;
    }

    /* Workflow about the tasks when received specified broadcasts*/
    private boolean receiverRegistered = false;
    /**
     * Listens on the host activity for friend, group, organisation, status and invitation actions;
     * onReceive sorts them into a refresh or a reload.
     */
    private void registerStatusReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnAddFriendToGroupingOK");
        filter.addAction("com.bellelin.imm.getAllGroupsDone");
        filter.addAction("com.bellelin.imm.getEntireOrgDone");
        filter.addAction("com.bellelin.imm.getAllFriendDone");

        filter.addAction("com.bellelin.imm.onUserStatusChanged");

        filter.addAction("com.bellelin.imm.onDeleteGroup");
        filter.addAction("com.bellelin.imm.onExitGroup");
        filter.addAction("com.bellelin.imm.onExitedGroup");
        filter.addAction("com.bellelin.imm.onJoinGroup");

        filter.addAction("com.bellelin.imm.inviteFriendPIVR");
        filter.addAction("com.bellelin.imm.inviteFriendNIVR");
        filter.addAction("com.bellelin.imm.inviteFriendNREM");

        // unregisterStatusReceiver later removes the receiver from the same getActivity() in
        // onDestroyView.
        getActivity().registerReceiver(statusReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterStatusReceiver() {
        if (!receiverRegistered) {
            return;
        }

        getActivity().unregisterReceiver(statusReceiver);
        receiverRegistered = false;
    }

    /**
     * Unregistering here stops new broadcasts from scheduling tasks once the view is gone; tasks
     * already posted to handler are not removed, and the next initViews registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterStatusReceiver();
    }

    // ContactSelector implementation
    @Override
    public int getSelectMode() {
        // Normal selection mode; the three queries below answer false for every id, so nothing is
        // excluded or marked selected.
        return BAContact.SELECT_MODE_NORMAL;
    }


    @Override
    public boolean isInExcludedList(String id) {
        return false;
    }

    @Override
    public boolean isUserSelected(String id) {
        return false;
    }

    @Override
    public boolean isOrgSelected(String id) {
        return false;
    }
}
