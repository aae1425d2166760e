/*
 * Shows the company contact tree as a list the user can drill into, and handles picking contacts
 * from it in several modes. Tapping an org-level row loads its children, pushes that row onto
 * navigateStack and adds a breadcrumb. The root breadcrumb and Back step up again. Tapping a user
 * row does one of four things, depending on selectMode and officialWebUrl: it toggles the user in
 * selectedUserIds, updates org and user selections together through ContactSelectionUtils, returns
 * the user's id through setResult and finishes, or opens the user's detail page. The search bar
 * opens a search screen that fits the current mode; its result either replaces the selection lists
 * or is passed straight back to this screen's caller.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bellelin.basdk.data.BAMessage;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.adapter.ContactAdapter;
import com.bellelin.imm.ui.search.SearchBackMultiFromContactOrgActivity;
import com.bellelin.imm.ui.search.SearchBackUserActivity;
import com.bellelin.imm.ui.search.SearchUserActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ContactSelectionUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人 - 公司人员列表
 */
public class BAContactOrgListActivity extends BABaseContactListActivity {
    private BAMessage forwardMessage; //转发消息
    private String officialWebUrl; //应用地址
    private String currentUserId; //当前登录用户id
    private final int SELECT_MODE_CHAT = 1; //单选
    /**
     * BACreateGroupActivity puts 2 in the selectMode extra when it opens this screen to pick group
     * members.
     */
    private final int SELECT_MODE_MULTI_USER = 2; //建群or邀请人
    private final int SELECT_MODE_ORG = 3;//选择部门
    private final int SELECT_MODE_DEFAULT = 4; //人员查看
    private boolean refuseSelectEnabled; //拒绝选中

    String logTag = BAContactOrgListActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell a multi-select search result from a
     * single-user search result.
     */
    private final int REQUEST_SEARCH_MULTI = 2134; //搜索多选
    private final int REQUEST_SEARCH_USER = 8747; //搜索返回id

    private boolean backIdFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadContacts(contactId,contactType);
        initSelectMode(this.contactId, this.contactType);

        // These extras are read after initSelectMode has installed the click listeners. That is
        // still in time, because the listeners read officialWebUrl and refuseSelectEnabled only
        // when a row is tapped.
        forwardMessage = (BAMessage) getIntent().getParcelableExtra("forwardMsg");
        officialWebUrl = getIntent().getStringExtra("officialWeb");
        // Bit 0x800 of the client flag turns on the restricted-contact check for multi-user
        // selection. Org and single-chat modes run that check regardless of the flag.
        refuseSelectEnabled = (ImConfig.getInstance().getClientFlag() & 0x00000800) != 0;

        //返回id
        backIdFlag = getIntent().getBooleanExtra("isBackId",false);
    }

    @Override
    protected void initSelectMode(String contactId,int contactType){
        super.initSelectMode(contactId, contactType);

        initNavigation();

        // With no breadcrumbs the title is the generic company label; otherwise it names the
        // deepest level, which is navigateStack's last entry.
        if(navigateStack == null || navigateStack.size() == 0){
            titleName.setText(R.string.im_contact_item_company);
        }else {
            titleName.setText(navigateStack.getLast().getName());
        }

        currentUserId = ImConfig.getInstance().getUserId();

        hsvNavigationView.setVisibility(View.VISIBLE);
        titleLeftFun.setText(R.string.im_btn_close_name);
        titleLeftFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The close button starts visible only when the screen opens below the root. Drilling down
        // shows it, and returning to the root hides it.
        if (!navigateStack.isEmpty()) {
            titleLeftFun.setVisibility(View.VISIBLE);
        }

        // With contactType 20, toggling a contact's selection control returns that contact's id as
        // selectResult and closes the screen, so a single tap completes the pick.
        if (contactType == 20) { //直接返回选中的联系人
            contactAdapter.setActionListener(new ContactAdapter.OnContactActionListener() {
                @Override
                public void onSelectionChanged(BAContact contact, boolean isChecked) {
                    Intent intent = new Intent();
                    intent.putExtra("selectResult", contact.getID());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        contactAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Item types 20 and 8 drill down in exactly the same way, and type 13 is a user
                // row handled according to selectMode. Any other type does nothing.
                int itemType = contactAdapter.getItemViewType(position);
                final BAContact contact = contactAdapter.getContact(position);
                if (itemType == 20) { //进入下一级
                    // unmarkLastAsEnd runs before the push and addNavigateItem, so it acts on the
                    // breadcrumb that was last before this drill-down.
                    final List<BAContact> contacts = contactDataManager.loadContacts(contact.getID(), contact.getItemType());
                    contactAdapter.setContacts(contacts);
                    unmarkLastAsEnd();
                    navigateStack.addLast(contact);

                    addNavigateItem(contact);

                    titleName.setText(contact.getName());
                    titleLeftFun.setVisibility(View.VISIBLE);

                    scrollNavigationToEnd();
                } else if (itemType == 8) { //进入下一级
                    final List<BAContact> contacts = contactDataManager.loadContacts(contact.getID(), contact.getItemType());
                    contactAdapter.setContacts(contacts);
                    unmarkLastAsEnd();
                    navigateStack.addLast(contact);

                    addNavigateItem(contact);

                    titleName.setText(contact.getName());
                    titleLeftFun.setVisibility(View.VISIBLE);

                    scrollNavigationToEnd();
                } else if (itemType == 13) { //用户
                    if (selectMode == SELECT_MODE_MULTI_USER) { //多选
                        // The current user can never be toggled, so they are neither added to nor
                        // removed from the selection here.
                        if (contact.getID().equals(ImConfig.getInstance().getUserId())) { //不能选自己
                            return;
                        }
                        if (refuseSelectEnabled && AppUtils.isContactRestricted(context, contact.getID())) {
                            ToastUtils.showToastRes(R.string.im_text_select_refuse);
                            return;
                        }
                        if (isInExcludedList(contact.getID())) {
                            return;
                        }

                        // A second tap on the same user removes it, so selectedUserIds holds each
                        // id at most once.
                        if (isUserSelected(contact.getID())) { //用户已经选中
                            selectedUserIds.remove(contact.getID());
                        } else { //用户没有选中
                            selectedUserIds.add(contact.getID());
                        }
                        // Every toggle refreshes the confirm label and redraws the rows, so the
                        // check marks follow selectedUserIds.
                        updateConfirmText();
                        contactAdapter.refresh();
                    } else if (selectMode == SELECT_MODE_ORG) { //选择部门
                        if (AppUtils.isContactRestricted(context, contact.getID())) {
                            ToastUtils.showToastRes(R.string.im_text_select_refuse);
                            return;
                        }
                        if (isInExcludedList(contact.getID())) {
                            return;
                        }

                        // ContactSelectionUtils receives both lists so it can adjust org and user
                        // selections together. The loading dialog brackets that call, which
                        // returns before hideLoading runs.
                        getLoadingDialog().showLoading();
                        if (isUserSelected(contact.getID())) { //用户已经被选中
                            ContactSelectionUtils.unselectUser(context, contact.getID(), selectedOrgIds, selectedUserIds);
                        } else {
                            ContactSelectionUtils.selectUser(context, contact.getID(), selectedOrgIds, selectedUserIds);
                        }
                        getLoadingDialog().hideLoading();
                        updateConfirmText();
                        contactAdapter.refresh();
                    } else if (selectMode == SELECT_MODE_CHAT) { //当前是选中单个人的模式
                        if (AppUtils.isContactRestricted(context, contact.getID())) {
                            ToastUtils.showToastRes(R.string.im_text_chat_refuse);
                            return;
                        }
                        // The single-pick result is the tapped user's id under selectResult, the
                        // same key used by the contactType 20 path and by the search-user result.
                        Intent intent = new Intent();
                        intent.putExtra("selectResult", contact.getID());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else { //当前为默认的选择模式
                        // A non-empty officialWebUrl turns the default mode into a pick that
                        // returns the id. Otherwise the tap only opens the user's details.
                        if (!TextUtils.isEmpty(officialWebUrl)) {
                            if (AppUtils.isContactRestricted(context, contact.getID())) {
                                ToastUtils.showToastRes(R.string.im_text_chat_refuse);
                                return;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("selectResult", contact.getID());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context, BAUserDetailActivity.class);
                            intent.putExtra("contactID", contact.getID());
                            // With CLEAR_TOP, a detail screen that is already in the task is
                            // brought forward with the activities above it closed, instead of
                            // stacking another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // In org mode the row's selection control is handled apart from the row tap. Checking an
        // org row selects or clears that whole org through ContactSelectionUtils, and any other
        // row is treated as a user.
        if (selectMode == SELECT_MODE_ORG) {
            contactAdapter.setActionListener(new ContactAdapter.OnContactActionListener() {
                @Override
                public void onSelectionChanged(BAContact contact, boolean isChecked) {
                    Log.i("ContactHelper", "onItemFunClick: " + contact.getName() + isChecked);

                    getLoadingDialog().showLoading();
                    if (contact.getItemType() == BAContact.ITEM_ORG) {
                        if (isChecked) {
                            ContactSelectionUtils.selectOrg(context, contact.getID(), selectedOrgIds, selectedUserIds);
                        } else {
                            ContactSelectionUtils.unselectOrg(context, contact.getID(), selectedOrgIds, selectedUserIds);
                        }
                    } else {
                        if (isChecked) {
                            ContactSelectionUtils.selectUser(context, contact.getID(), selectedOrgIds, selectedUserIds);
                        } else {
                            ContactSelectionUtils.unselectUser(context, contact.getID(), selectedOrgIds, selectedUserIds);
                        }
                    }

                    getLoadingDialog().hideLoading();
                    updateConfirmText();
                    contactAdapter.refresh();
                }
            });
        }

        tvRootNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the tree has exactly one top organization, that org's own entries are shown
                // directly instead of a one-row list. With several top organizations, they are
                // listed as they are.
                final List<BAContact> contacts = ContactSelectionUtils.getAllOrganizeContacts(context);
                if (contacts.size() == 1) {
                    contactAdapter.setContacts(contactDataManager.loadContacts(contacts.get(0).getID(), contacts.get(0).getItemType()));
                } else {
                    contactAdapter.setContacts(contacts);
                }
                clearNavigation();
                titleName.setText(R.string.im_contact_item_company);
                titleLeftFun.setVisibility(View.GONE);
            }
        });

        titleLayout = ((LinearLayout)findViewById(R.id.rl_search_view));
        // 搜索
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("kkkkkk", "onClick: selectmode=" + selectMode);
                // Multi-user and org modes pass their current selections to the search screen and
                // read back the edited lists. Chat mode expects one user id back. Any other mode
                // just opens the plain user search and takes no result. The ArrayList casts need
                // both selection lists to be ArrayList instances at runtime.
                if (selectMode == SELECT_MODE_MULTI_USER || selectMode == SELECT_MODE_ORG) {
                    Intent intent = new Intent(BAContactOrgListActivity.this, SearchBackMultiFromContactOrgActivity.class);
                    intent.putStringArrayListExtra("SELECT_USER_ID_LIST", (ArrayList) selectedUserIds);
                    intent.putStringArrayListExtra("SELECT_ORG_ID_LIST", (ArrayList) selectedOrgIds);
                    startActivityForResult(intent, REQUEST_SEARCH_MULTI);
                } else if (selectMode == SELECT_MODE_CHAT){
                    // 返回id
                    Intent intent=new Intent(BAContactOrgListActivity.this, SearchBackUserActivity.class);
                    startActivityForResult(intent, REQUEST_SEARCH_USER);
                }else {
                    Intent intent = new Intent(BAContactOrgListActivity.this, SearchUserActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onNavigateClick(BAContact contact) {
        super.onNavigateClick(contact);

        contactAdapter.setContacts(contactDataManager.loadContacts(contact.getID(),contact.getItemType()));
        titleName.setText(contact.getName());
    }

    @Override
    public void onBackPressed() {
        // Back walks up navigateStack one level at a time and leaves the screen only from the
        // root. At depth 1 it rebuilds the root view the same way the root breadcrumb does. At
        // depth 3, for example, it navigates to the entry at index 1, the parent of the current
        // level.
        if (navigateStack.isEmpty()) {
            super.onBackPressed();
        } else {
            if (navigateStack.size() == 1) {
                final List<BAContact> contacts = ContactSelectionUtils.getAllOrganizeContacts(context);
                if (contacts.size() == 1) {
                    contactAdapter.setContacts(contactDataManager.loadContacts(contacts.get(0).getID(), contacts.get(0).getItemType()));
                } else {
                    contactAdapter.setContacts(contacts);
                }
                clearNavigation();
                titleName.setText(R.string.im_contact_item_company);
                titleBack.setText(R.string.im_titlebar_left_back);

                titleLeftFun.setVisibility(View.GONE);
            } else {
                onNavigateClick(navigateStack.get(navigateStack.size() - 2));
                titleLeftFun.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

         if (requestCode == REQUEST_SEARCH_MULTI) { //从搜索返回
            ArrayList<String> userIds = data.getStringArrayListExtra("SELECT_USER_ID_LIST_BACK");
            // Returned lists replace the current selection only when they are non-empty, so a
            // search that returns no ids keeps the earlier picks.
            if (userIds.size() != 0) {
                selectedUserIds = userIds;
            }

            ArrayList<String> orgIds = data.getStringArrayListExtra("SELECT_ORG_ID_LIST_BACK");
            if (orgIds != null && orgIds.size() != 0) {
                selectedOrgIds = orgIds;
            }

            updateConfirmText();
            contactAdapter.refresh();
        }else if (requestCode == REQUEST_SEARCH_USER){ //返回id
            // The id chosen in search is passed straight back to this screen's caller under
            // selectResult, and this screen closes.
            String id = data.getStringExtra("RESULT_ID");
            Intent intent = new Intent();
            intent.putExtra("selectResult", id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
