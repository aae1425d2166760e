/*
 * Shows recent contacts and category entries as a send-to picker and delivers whatever the host
 * set through the setters: one forwarded message, a merged text sent as an HTML message, or a list
 * of messages, checked in that order. Picking a person or group sends at once and finishes the
 * host activity; with nothing to forward it opens the chat instead, passing the shared text.
 * Organisation, group and discussion entries open list activities for result through the host
 * activity, so their results arrive in the activity's onActivityResult. Views are built across
 * onCreateView, onViewCreated and onActivityCreated, and each onResume queues a list reload.
 */
package com.bellelin.imm.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.BAHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.adapter.ContactAdapter;
import com.bellelin.imm.ui.contact.RecentContactListBuilder;
import com.bellelin.imm.ui.search.SearchFromSendToActivity;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.ui.view.BAContactDiscussListActivity;
import com.bellelin.imm.ui.view.BAContactGroupListActivity;
import com.bellelin.imm.ui.view.BAContactOrgListActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;

public class BASendToFragment extends TitleBarFragment implements ContactSelector {
    /**
     * Intent extra key under which shardContent goes to the chat activity.
     */
    public static String shardContentExtraKey = "shardContent";
    /**
     * Request codes passed to the host activity's startActivityForResult; whatever handles the
     * result must match on these values.
     */
    public static int REQUEST_SELECT_ORG = 2213;
    public static int REQUEST_SELECT_GROUP_OR_DISCUSS = 2265;
    public static int REQUEST_SEARCH_SEND_TO = 6322;

    private RecyclerView contactsRecyclerView;
    private LinearLayout contactListLayout;
    private ContactAdapter contactsAdapter;
    private RecentContactListBuilder contactLoader;

    /**
     * The setters must be called before the user taps a row, since forwardToPerson and
     * forwardToGroup read these fields at that moment.
     */
    private String shardContent;
    private BAMessage forwardMsg;
    private String mergeMsg;
    private ArrayList<BAMessage> forwardMsgList;

    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadContacts();
        }
    };


    /**
     * Bound to the looper of the constructing thread; used only to post the adapter update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void setShardContent(String shardContent) {
        this.shardContent = shardContent;
    }

    public void setForwardMessage(BAMessage message){
        forwardMsg = message;
    }

    public void setMergeMessage(String message){
        mergeMsg = message;
    }

    public void setForwardMessageList(ArrayList<BAMessage> messageList) {
        forwardMsgList = messageList;
    }

    /**
     * Skips rebuilding while the organisation updates, then pushes whatever list the loader holds
     * into the adapter through the handler.
     */
    private void loadContacts() {
        if (!BAIMManager.getInstance().isUpdatingOrg()) {
            contactLoader.loadContacts();
        }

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_contacts, container, false);
        // The loader is created with the view, and onActivityCreated creates the adapter, both
        // before the first onResume posts reloadTask.
        contactLoader = new RecentContactListBuilder(getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactsRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_contacts_recyclerView);
        contactListLayout = (LinearLayout) view.findViewById(R.id.contact_list_layout);

        contactListLayout.setBackgroundColor(Color.WHITE);

        initTitleViews(view.findViewById(R.id.view_contacts_title));
        titleSearchBar = (LinearLayout) view.findViewById(R.id.view_contacts_search_bar);
        titleSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchFromSendToActivity.class);
                // Started from the activity, so the search result goes to the activity rather than
                // to this fragment.
                getActivity().startActivityForResult(intent,REQUEST_SEARCH_SEND_TO);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleName.setText(getString(R.string.im_send_to));
        titleLeftFun.setVisibility(View.VISIBLE);
        titleLeftFun.setText(getString(R.string.im_text_cancel));
        // Cancel closes the whole host activity.
        titleLeftFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // 提取联系人
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsAdapter = new ContactAdapter(getActivity(), this);
        contactsRecyclerView.setAdapter(contactsAdapter);
        // Item types not listed in the switch are ignored.
        contactsAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                int itemType = contactsAdapter.getItemViewType(position);
                BAContact contactData = contactsAdapter.getContact(position);

                switch (itemType) {
                    case BAContact.ITEM_COMPANY:{
                        Intent intent = new Intent(getActivity(), BAContactOrgListActivity.class);
                        intent.putExtra("isBackId", true);
                        // The org list opens in single-select mode with isBackId set.
                        intent.putExtra("selectMode", BAContact.SELECT_MODE_SINGLE);
                        getActivity().startActivityForResult(intent, REQUEST_SELECT_ORG);
                    }break;
                    case BAContact.ITEM_USER: {
                        // When AppUtils.isLongTimeGap returns true for this contact, a refusal
                        // toast is shown and nothing is sent.
                        if (AppUtils.isLongTimeGap(getContext(), contactData.getID())) {
                            ToastUtils.showToastRes(R.string.im_text_chat_refuse);
                            return;
                        }
                        forwardToPerson(contactData.getID());
                    }break;
                    case BAContact.ITEM_FIXGROUP:
                    case BAContact.ITEM_DISCUSS: {
                        forwardToGroup(contactData.getID());
                    }break;
                    case BAContact.ITEM_GROUPING_GROUP:{
                        Intent intent = new Intent(getActivity(), BAContactGroupListActivity.class);
                        // Passes an empty contactID together with the grouping type.
                        intent.putExtra("contactID", new String());
                        intent.putExtra("contactType", BAContact.ITEM_GROUPING_GROUP);
                        intent.putExtra("isBackId", true);
                        getActivity().startActivityForResult(intent, REQUEST_SELECT_GROUP_OR_DISCUSS);
                    }break;
                    case BAContact.ITEM_GROUPING_DISCUSS:{
                        Intent intent = new Intent(getActivity(), BAContactDiscussListActivity.class);
                        intent.putExtra("isBackId", true);
                        intent.putExtra("contactType", BAContact.ITEM_GROUPING_DISCUSS);
                        getActivity().startActivityForResult(intent, REQUEST_SELECT_GROUP_OR_DISCUSS);
                    }break;
                }
            }
        });
    }

    /**
     * Looks the user up locally and sends the first payload that is set: forwardMsg, then mergeMsg
     * wrapped as an HTML message with the merge subject, then each message of forwardMsgList in
     * order. For example, forwardMsg null, mergeMsg empty and a list of 3 gives three sendMessage
     * calls. With none set it opens the one-to-one chat with FLAG_ACTIVITY_CLEAR_TOP and the
     * shared text. Either way it shows the success toast and finishes the host activity.
     */
    public void forwardToPerson(String id) {
        BAUser user = BADataHelper.getUserById(getContext(), id);

        if (forwardMsg != null) {
            BAIMManager.getInstance().sendMessage(forwardMsg, user);
        } else if (!TextUtils.isEmpty(mergeMsg)) {
            String subject = getString(R.string.im_msg_subject_merge_msg);
            BANormalMsg msg = BAIMManager.getInstance().buildHtmlMsg(mergeMsg, user, subject);
            BAIMManager.getInstance().sendMessage(msg, user);
        } else if (forwardMsgList != null && forwardMsgList.size() != 0) {
            for (int i = 0; i < forwardMsgList.size(); i++ ) {
                BAIMManager.getInstance().sendMessage(forwardMsgList.get(i), user);
            }
        } else {
            Intent intent = new Intent(getActivity(), BAChatToPersonActivity.class);
            intent.putExtra("contactID", user.getID());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(shardContentExtraKey, shardContent);
            // Reaching this branch means forwardMsg is null, mergeMsg empty and the list null or
            // empty, so these three extras carry only those values; the shared text is the only
            // payload that can hold content here.
            intent.putExtra("forwardMsg",forwardMsg);
            intent.putExtra("mergeMsg",mergeMsg);
            intent.putExtra("forwardMsgList",forwardMsgList);
            startActivity(intent);
        }

        ToastUtils.showToast(getString(R.string.im_forward_success));
        getActivity().finish();
    }

    /**
     * Follows the same order and ending as forwardToPerson, but sends through sendMessageWithFile
     * keyed by the group's ID. It first stops when BADataHelper.isMemberApproved returns true for
     * the current user in this group.
     */
    public void forwardToGroup(String id) {
        BAGroup group = BADataHelper.getGroupById(getContext(), id);

        // 自己被禁言
        if (BADataHelper.isMemberApproved(getActivity(), id, ImConfig.getInstance().getUserId())) {
            // Returning before any send leaves the host activity open so another target can be
            // picked.
            ToastUtils.showToastRes(R.string.im_you_have_been_muted);
            return;
        }

        if (forwardMsg != null) {
            BAIMManager.getInstance().sendMessageWithFile(forwardMsg, group.getID());
        } else if (!TextUtils.isEmpty(mergeMsg)) {
            String subject = getString(R.string.im_msg_subject_merge_msg);
            BANormalMsg msg = BAIMManager.getInstance().buildGroupHtmlMsg(mergeMsg, group, subject);
            BAIMManager.getInstance().sendMessageWithFile(msg, group.getID());
        } else if (forwardMsgList != null && forwardMsgList.size() != 0) {
            for (int i = 0; i < forwardMsgList.size(); i++ ) {
                BAIMManager.getInstance().sendMessageWithFile(forwardMsgList.get(i), group.getID());
            }
        }else {
            Intent intent = new Intent(getActivity(), BAChatToGroupActivity.class);
            // Uses the id as passed rather than the looked-up group's ID.
            intent.putExtra("contactID", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(shardContentExtraKey, shardContent);
            intent.putExtra("forwardMsg",forwardMsg);
            intent.putExtra("mergeMsg",mergeMsg);
            intent.putExtra("forwardMsgList",forwardMsgList);
            startActivity(intent);
        }

        ToastUtils.showToast(getString(R.string.im_forward_success));
        getActivity().finish();
    }

    @Override
    public void onResume(){
        // Reloads on every resume, so the list also refreshes when the user returns from an
        // activity started here.
        super.onResume();
        BAHelper.getInstance().post(reloadTask); // 加载一维数据列表
    }

    // ContactSelector implementation
    @Override
    public int getSelectMode() {
        // Normal selection mode; the queries below answer false for every id.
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
