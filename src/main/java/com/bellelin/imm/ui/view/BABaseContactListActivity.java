/*
 * Base activity for the contact screens. onCreate reads the select mode, excluded ids, preselected
 * user ids and the starting contact from the intent. Subclasses then call loadContacts, which
 * builds the ContactListLoader and ContactAdapter that initSelectMode and initNavigation rely on,
 * so it must run before them. navigateStack and navigateViews mirror the breadcrumb views inside
 * llNavigationContainer, and the push, pop and end-marking methods keep the three in step. In
 * select modes 2 and 3 the title confirm button returns the chosen ids as comma-terminated strings
 * through setResult, and user status broadcasts cause a debounced adapter refresh.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.imm.R;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.adapter.ContactAdapter;
import com.bellelin.imm.ui.contact.ContactListLoader;
import com.bellelin.imm.ui.widget.BANavigateView;
import com.bellelin.imm.util.ContactSelectionUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ContactAdapter is built with this activity as its arguments, and the ContactSelector methods
 * below answer its select mode, exclusion and selection queries; breadcrumb views call back into
 * onNavigateClick.
 */
public abstract class BABaseContactListActivity extends BABaseActivity implements
        ContactSelector, BANavigateView.NavigateItemClickListener {

    @BindView(R.id.hsv_navigation_view)
    HorizontalScrollView hsvNavigationView;
    @BindView(R.id.iv_item_divider)
    ImageView ivItemDivider;
    @BindView(R.id.swipe_contacts_recyclerView)
    SwipeRecyclerView swipeContactsRecyclerView;
    @BindView(R.id.ll_navigation_container)
    LinearLayout llNavigationContainer;
    @BindView(R.id.tv_root_navigation)
    TextView tvRootNavigation;
    @BindView(R.id.img_contact_null)
    ImageView ivContactNull;
    @BindView(R.id.tv_contact_null)
    TextView tvContactNull;
    @BindView(R.id.contact_layout)
    LinearLayout layout;

    protected Context context;
    protected int selectMode;
    /**
     * Stays null when the intent carries no excludedIDs, which is why isInExcludedList checks for
     * null before calling contains.
     */
    protected List<String> excludedIds;
    /**
     * Always non-null after onCreate, even with no preselection; the mode 2 and mode 3 confirm
     * handlers read it to build the result.
     */
    protected List<String> selectedUserIds;
    protected List<String> selectedOrgIds;
    // 是否加载导航完成
    private boolean navigationLoaded;
    protected String contactId;
    protected int contactType;
    protected ContactListLoader contactDataManager;
    // 栈
    protected LinkedList<BAContact> navigateStack;
    // 视图栈集合
    protected Map<BAContact, BANavigateView> navigateViews;
    /**
     * Created during construction, which happens on the main thread, so the scroll and refresh
     * runnables posted here run on the UI thread.
     */
    protected Handler handler = new Handler();
    protected ContactAdapter contactAdapter;

    public BABaseContactListActivity() {
        selectMode = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_contact_list);
        context = this;
        ButterKnife.bind(this);
        // Defaults to 0, which matches neither 2 nor 3, so initSelectMode leaves the confirm
        // button untouched.
        selectMode = getIntent().getIntExtra("selectMode", 0);
        String excludedIDs = getIntent().getStringExtra("excludedIDs");

        if (!TextUtils.isEmpty(excludedIDs)) {
            excludedIds = new ArrayList<>();
            // Example: "u1,u2" gives [u1, u2]. split drops trailing empty strings, so "u1,u2,"
            // gives the same two ids.
            excludedIds.addAll(Arrays.asList(excludedIDs.split(",")));
        }
        selectedUserIds = new ArrayList<>();
        selectedOrgIds = new ArrayList<>();
        String selectedUserIDs = getIntent().getStringExtra("selectedUserIDs");
        if (!TextUtils.isEmpty(selectedUserIDs)) {
            selectedUserIds.addAll(Arrays.asList(selectedUserIDs.split(",")));
        }
        initTitleBar(findViewById(R.id.view_contact_list_title));
        // contactId and contactType pick the starting node whose breadcrumb initNavigation loads;
        // contactType falls back to ITEM_COMPANY.
        contactId = getIntent().getStringExtra("contactID");
        contactType = getIntent().getIntExtra("contactType", BAContact.ITEM_COMPANY);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.onUserStatusChanged");
        // Paired with unregisterReceiver in onDestroy. userStatusReceiver is already non-null here
        // because field initializers run at construction, before onCreate.
        registerReceiver(userStatusReceiver, intentFilter);
        layout.setBackgroundColor(Color.WHITE);
    }

    protected void loadContacts(String orgId, int contactType) {
        // A fresh loader and adapter are created on every call. initSelectMode attaches
        // contactAdapter to the list and initNavigation uses contactDataManager, so both must run
        // after this method.
        contactDataManager = new ContactListLoader(this);
        contactAdapter = new ContactAdapter(this, this);
        List<BAContact> contacts = contactDataManager.loadContacts(orgId, contactType);
        // The empty placeholder appears only for grouping-group and grouping-discuss lists; every
        // other type goes to the else branch.
        if ((null == contacts || contacts.size() < 1) && (BAContact.ITEM_GROUPING_GROUP == contactType || BAContact.ITEM_GROUPING_DISCUSS == contactType)) {
            ivContactNull.setVisibility(View.VISIBLE);
            tvContactNull.setVisibility(View.VISIBLE);
        } else {
            // A company whose only child is an organization is skipped over: that organization's
            // children are loaded and shown directly, the left title button is made visible, and
            // the breadcrumb is scrolled to its end. Example: a company holding one organization
            // with five members lists those five members.
            if (contactType == BAContact.ITEM_COMPANY && contacts.size() == 1 && contacts.get(0).getItemType() == BAContact.ITEM_ORG) {
                contactAdapter.setContacts(contactDataManager.loadContacts(contacts.get(0).getID(), contacts.get(0).getItemType()));
                titleLeftFun.setVisibility(View.VISIBLE);
                scrollNavigationToEnd();
            } else if (contactType == BAContact.ITEM_ORG){
                // At an organization level the list comes from
                // ContactSelectionUtils.getOrganizeContacts instead; the loader's result here only
                // feeds the empty check above.
                contactAdapter.setContacts(ContactSelectionUtils.getOrganizeContacts(this, orgId));
            } else {
                contactAdapter.setContacts(contacts);
            }
            ivContactNull.setVisibility(View.GONE);
            tvContactNull.setVisibility(View.GONE);
        }
    }

    // 选择模式：2 只选用户，3 选用户和组织
    protected void initSelectMode(final String orgId, final int contactType) {
        if (selectMode == 2) {
            titleRightFun1.setVisibility(View.VISIBLE);
            updateConfirmText();
            // Mode 2: the button label carries the selected-user count, and tapping it returns
            // user ids only.
            titleRightFun1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewClickFilter.isFastClick(v)) {
                        return;
                    }
                    // With nothing selected, a toast is shown and the screen stays open.
                    if (selectedUserIds.size() == 0) {
                        ToastUtils.showToastRes(R.string.im_no_user_selected);
                    } else {
                        Intent intent = new Intent();
                        StringBuilder idsBuilder = new StringBuilder();
                        for (String id : selectedUserIds) {
                            // Every id is followed by a comma, so ["a","b"] becomes "a,b," under
                            // selectResult.
                            idsBuilder.append(id).append(",");
                        }
                        intent.putExtra("selectResult", idsBuilder.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else if (3 == selectMode) {
            titleRightFun1.setVisibility(View.VISIBLE);
            updateConfirmText();
            titleRightFun1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewClickFilter.isFastClick(v)) {
                        return;
                    }
                    // Mode 3 accepts users, organizations or both. Organization ids go under
                    // selectOrgResult in the same comma-terminated form, for example "o1,".
                    if (selectedUserIds.size() == 0 && selectedOrgIds.size() == 0) {
                        ToastUtils.showToastRes(R.string.im_no_user_selected);
                    } else {
                        Intent intent = new Intent();
                        StringBuilder idsBuilder = new StringBuilder();
                        for (String id : selectedUserIds) {
                            idsBuilder.append(id).append(",");
                        }
                        StringBuilder orgBuilder = new StringBuilder();
                        for(String orgId : selectedOrgIds) {
                            orgBuilder.append(orgId).append(",");
                        }
                        intent.putExtra("selectResult", idsBuilder.toString());
                        intent.putExtra("selectOrgResult", orgBuilder.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
        // This runs for every mode, so the list is set up even when no confirm button is shown;
        // contactAdapter must already exist from loadContacts.
        swipeContactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeContactsRecyclerView.setAdapter(contactAdapter);
        tvRootNavigation.setBackgroundResource(R.drawable.im_recent_click);
    }

    protected void updateConfirmText() {
        if (selectMode == 2) {
            // Example: with 3 selected users the label is the ensure text followed by "(3)". Mode
            // 3 shows the plain label without a count.
            String text = getString(R.string.im_text_ensure) + "(" + selectedUserIds.size()
                    + ")";
            titleRightFun1.setText(text);
        }
        else if (selectMode == 3) {
            titleRightFun1.setText(R.string.im_text_ensure);
        }
    }

    protected void initNavigation() {
        // Keeps the breadcrumb from being built twice. clearNavigation does not reset this flag,
        // so later calls return here.
        if (navigationLoaded) {
            return;
        }

        navigateStack = contactDataManager.loadNavigation(contactId, contactType);
        navigateViews = new HashMap<>(10);
        if (navigateStack.size() > 0) {
            // Every entry except the last gets a plain view; the last one is added through
            // addNavigateItem so it is drawn as the end item. Example: [company, dept, team] gives
            // plain views for company and dept, then team as the end item.
            for (int i = 0; i < navigateStack.size() - 1; i++) {
                BAContact contact = navigateStack.get(i);
                BANavigateView navigateView = new BANavigateView(this);
                navigateView.setContact(contact);
                navigateView.setNavigateItemClickListener(this);
                navigateViews.put(contact, navigateView);
                llNavigationContainer.addView(navigateView);
            }
            // 末尾元素作为结束项添加
            addNavigateItem(navigateStack.getLast());
        }
        navigationLoaded = true;
    }

    protected void clearNavigation() {
        // Iterates navigateStack, so initNavigation must have run first. Every breadcrumb view is
        // removed before the stack and map are emptied.
        for (BAContact contact : navigateStack) {
            BANavigateView view = navigateViews.get(contact);
            llNavigationContainer.removeView(view);
        }
        navigateStack.clear();
        navigateViews.clear();

    }

    /**
     * Adds an end-styled view and records it in navigateViews, but does not push the contact onto
     * navigateStack; in initNavigation the contact is already the stack's last entry.
     */
    protected void addNavigateItem(final BAContact contact) {
        BANavigateView navigateView = new BANavigateView(this);
        navigateView.setContact(contact);
        navigateView.setEnd(true);
        navigateView.setNavigateItemClickListener(this);
        navigateViews.put(contact, navigateView);
        llNavigationContainer.addView(navigateView);
    }

    protected void popNavigation() {
        if (navigateStack.isEmpty()) {
            return;
        }
        // Removes only the last entry and its view. The new last view keeps its plain style until
        // markLastAsEnd runs.
        BAContact contact = navigateStack.removeLast();
        BANavigateView navigateView = navigateViews.get(contact);
        navigateViews.remove(contact);
        llNavigationContainer.removeView(navigateView);
    }

    /**
     * Clears the end style on the current last view. Does nothing on an empty stack or when that
     * contact has no view; markLastAsEnd is the mirror operation.
     */
    protected void unmarkLastAsEnd() {
        if (navigateStack.isEmpty()) {
            return;
        }
        BAContact contact = navigateStack.getLast();
        BANavigateView navigateView = navigateViews.get(contact);
        if (navigateView != null) {
            if (navigateView.isEnd()) {
                navigateView.setEnd(false);
            }
        }
    }

    protected void markLastAsEnd() {
        if (navigateStack.isEmpty()) {
            return;
        }
        BAContact contact = navigateStack.getLast();
        BANavigateView navigateView = navigateViews.get(contact);
        if (navigateView != null) {
            if (!navigateView.isEnd()) {
                navigateView.setEnd(true);
            }
        }
    }

    /**
     * 点击导航条目
     *
     * @param contact 用户或者组织
     */
    @Override
    public void onNavigateClick(BAContact contact) {
        int index = navigateStack.indexOf(contact);
        // count is fixed before the loop, and each popNavigation removes the current last entry,
        // so everything after index is removed. Example: with 4 entries, tapping index 1 runs for
        // i = 2 and 3 and pops two, then entry 1 is marked as the end. A contact not in the stack
        // gives an index of -1, and every entry is popped.
        for (int i = index + 1, count = navigateStack.size(); i < count; i++) {
            popNavigation();
        }
        markLastAsEnd();
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            hsvNavigationView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    };

    protected void scrollNavigationToEnd() {
        // The 50 ms delay through the handler means fullScroll runs after the current call has
        // returned, rather than inline.
        handler.postDelayed(scrollRunnable, 50);
    }

    @Override
    public int getSelectMode() {
        return this.selectMode;
    }

    @Override
    public boolean isInExcludedList(String userId) {
        return null != excludedIds && excludedIds.contains(userId);
    }

    @Override
    public boolean isUserSelected(String userId) {
        // Both selection lists are passed in, so the answer can depend on selectedOrgIds as well
        // as selectedUserIds.
        return ContactSelectionUtils.isSelectedOrAncestorSelected(context, userId, selectedOrgIds, selectedUserIds);
    }

    @Override
    public boolean isOrgSelected(String orgId) {
        return ContactSelectionUtils.hasSelectedParent(context, orgId, selectedOrgIds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(userStatusReceiver);
    }

    private BroadcastReceiver userStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("hhhhhh", "BABaseContactListActivity onReceive action: " + action);
            if ("com.bellelin.imm.onUserStatusChanged".equals(action)) {
                // Debounce: each broadcast cancels the pending refresh and schedules a new one.
                // Example: broadcasts at 0, 200 and 400 ms give a single refresh at 900 ms.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 500);
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            contactAdapter.refresh();
        }
    };
}
