/*
 * Screen for discussion groups, built on BABaseContactListActivity. The create button opens
 * BAContactOrgListActivity for result. The comma-separated ids it returns, plus the user's own id,
 * go to createGroupWithMembers while a loading dialog shows. A broadcast receiver follows that
 * creation: OnCreateGroupOK stores the new group id, and a later OnFetchGroupInfo for the same id
 * dismisses the dialog and opens BAChatToGroupActivity. Every other registered action reloads the
 * list and toggles the empty placeholder. Tapping a discussion either returns its id to the caller
 * (isBackId mode) or opens BAChatToDiscussActivity.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.search.SearchDiscussActivity;
import com.bellelin.imm.util.ViewClickFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BAContactDiscussListActivity extends BABaseContactListActivity {
    /**
     * Request code for the member picker; checked in onActivityResult.
     */
    public final static int REQUEST_FOR_ADD_MEMBERS = 1;
    /**
     * Registered in onCreate and unregistered in onDestroy. It reads groupingId, which is declared
     * below but only read when a broadcast arrives.
     */
    private BroadcastReceiver groupEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.OnCreateGroupOK".equals(action)) {
                // Remembers the id of the group just created, so only that group's info event
                // triggers navigation.
                groupingId = intent.getStringExtra("groupingID");
            } else if ("com.bellelin.imm.OnFetchGroupInfo".equals(action)) {
                String groupingID = intent.getStringExtra("groupingID");
                // Info events for other groups are ignored, and so is any event arriving before
                // OnCreateGroupOK, since groupingId is then null and equals fails.
                if (TextUtils.isEmpty(groupingID) || !groupingID.equals(groupingId)) {
                    return;
                }

                getLoadingDialog().dismissLoading();
                Intent intent2 = new Intent(BAContactDiscussListActivity.this, BAChatToGroupActivity.class);
                intent2.putExtra("contactID", groupingID);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
            } else {
                // Reached for the delete, exit, exited and clear-history actions.
                List<BAContact> contacts = contactDataManager.loadContacts(contactId , contactType);
                // A null or empty result shows the placeholder image and text; either way the
                // result is handed to the adapter.
                if(contacts != null && contacts.size()>=1){
                    ivContactNull.setVisibility(View.GONE);
                    tvContactNull.setVisibility(View.GONE);
                    contactAdapter.setContacts(contacts);
                }else{
                    ivContactNull.setVisibility(View.VISIBLE);
                    tvContactNull.setVisibility(View.VISIBLE);
                    if (contacts != null) {
                        contacts.clear();
                    }
                    contactAdapter.setContacts(contacts);
                }

            }
        }
    };
    private String groupingId;
    private boolean backMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker does nothing, and no loading dialog is shown.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == BAContactDiscussListActivity.REQUEST_FOR_ADD_MEMBERS) {
            getLoadingDialog().showLoading();
            // The picker must return a non-null "selectResult", because split is called on it
            // directly.
            String selectResults = data.getStringExtra("selectResult");
            List<String> members = new ArrayList<>();
            // Example: "u2,u3" gives [u2, u3]. With own id "u1" the list becomes [u1, u2, u3]. If
            // "u1" was already selected, it is not added twice.
            String[] memberItem = selectResults.split(",");
            members.addAll(Arrays.asList(memberItem));
            String mySelfId = ImConfig.getInstance().getUserId();
            if (!members.contains(mySelfId)) {
                members.add(0,mySelfId);
            }

            // The loading dialog stays up until the receiver gets OnFetchGroupInfo for the id
            // stored from OnCreateGroupOK.
            BAIMManager.getInstance().createGroupWithMembers(members);
        }

    }

    @Override
    protected void initSelectMode(String contactId, int selectMode) {
        // Called from onResume with contactType as the mode, so the title bar and listeners are
        // rebuilt on every resume.
        super.initSelectMode(contactId, selectMode);

        titleBack.setText(R.string.im_navigation_contacts);
        titleName.setText(R.string.im_contact_item_discuss);
        titleRightFun1.setVisibility(View.VISIBLE);

        titleRightFun1.setText(R.string.im_text_create);
        ivItemDivider.setVisibility(View.GONE);
        ivContactNull.setImageResource(R.drawable.im_discuss_list_null);
        tvContactNull.setText(R.string.im_contact_discuss_list_null);

        // Bit 32 of the config value hides the create button. Example: 0x21 & 32 = 32 hides it;
        // 0x01 & 32 = 0 leaves it visible.
        if((ImConfig.getInstance().getMsgAce() & 32) != 0){
            titleRightFun1.setVisibility(View.GONE);
        }

        // Setting the listener again replaces the previous one, so repeated resumes don't stack
        // handlers.
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }
                Intent intent = new Intent(BAContactDiscussListActivity.this, BAContactOrgListActivity.class);
                intent.putExtra("selectMode", 2);
                startActivityForResult(intent, REQUEST_FOR_ADD_MEMBERS);

            }
        });

        contactAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                int viewType = contactAdapter.getItemViewType(position);
                BAContact item = contactAdapter.getContact(position);
                switch (viewType) {
                    case BAContact.ITEM_DISCUSS: {

                        // In back mode the tapped discussion's id is returned as "backId" and this
                        // screen closes instead of opening a chat.
                        if (backMode) {
                            Intent data = new Intent();
                            data.putExtra("backId", item.getID());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Intent intent = new Intent(BAContactDiscussListActivity.this.context, BAChatToDiscussActivity.class);
                            intent.putExtra("contactID", item.getID());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    }
                    break;

                }
            }
        });


        titleLayout = findViewById(R.id.rl_search_view);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BAContactDiscussListActivity.this, SearchDiscussActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnCreateGroupOK");
        filter.addAction("com.bellelin.imm.OnFetchGroupInfo");
        filter.addAction("com.bellelin.imm.onDeleteGroup");
        filter.addAction("com.bellelin.imm.onExitGroup");
        filter.addAction("com.bellelin.imm.onExitedGroup");
        filter.addAction("com.bellelin.imm.clearMsgHistory");
        registerReceiver(groupEventReceiver, filter);

        // Set before the first onResume, so item clicks always see the final mode.
        backMode = getIntent().getBooleanExtra("isBackId", false);
    }

    @Override
    public void onNavigateClick(BAContact contact) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made on other screens, such as a newly created
        // discussion.
        loadContacts(contactId,contactType);
        initSelectMode(contactId, contactType);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(groupEventReceiver);
    }

}
