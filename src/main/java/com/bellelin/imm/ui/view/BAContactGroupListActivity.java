/*
 * Group list screen, built on BABaseContactListActivity. It reloads on every resume and on the
 * delete, exit, exited and clear-history broadcasts, showing a placeholder when nothing is loaded.
 * Tapping a group of either kind returns its id to the caller (isBackId mode) or opens
 * BAChatToGroupActivity. Search works the same way: in back mode SearchBackGroupActivity runs for
 * result, and the RESULT_ID it returns is passed on as "backId"; otherwise SearchGroupActivity
 * opens normally. The create button is hidden when a message is being forwarded or bit 32 of the
 * config value is set.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.bellelin.basdk.data.BAMessage;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.ui.search.SearchBackGroupActivity;
import com.bellelin.imm.ui.search.SearchGroupActivity;
import com.bellelin.imm.util.ViewClickFilter;

import java.util.List;

public class BAContactGroupListActivity extends BABaseContactListActivity {


    /**
     * Any registered action reloads the whole list. A null or empty result shows the placeholder
     * and is still handed to the adapter.
     */
    private BroadcastReceiver groupEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<BAContact> contacts = contactDataManager.loadContacts(contactId, contactType);
            if(contacts != null && contacts.size()>=1){
                ivContactNull.setVisibility(View.GONE);
                tvContactNull.setVisibility(View.GONE);
                contactAdapter.setContacts(contacts);
            }else{
                ivContactNull.setVisibility(View.VISIBLE);
                tvContactNull.setVisibility(View.VISIBLE);
                contactAdapter.setContacts(contacts);
            }
        }
    };
    private final int selectType = 3;
    private BAMessage forwardMessage;
    private boolean backMode;
    /**
     * Request code for the back-mode search; onActivityResult matches on it.
     */
    private final int searchRequestCode = 12323;

    @Override
    public void onNavigateClick(BAContact contact) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContacts(contactId,contactType);
        initSelectMode(contactId, contactType);

    }

    @Override
    protected void initSelectMode(String contactId, int selectMode) {
        super.initSelectMode(contactId, selectMode);

        titleBack.setText(R.string.im_navigation_contacts);
        titleName.setText(R.string.im_contact_item_group);

        ivItemDivider.setVisibility(View.GONE);

        titleRightFun1.setText(R.string.im_text_create);
        ivContactNull.setImageResource(R.drawable.im_group_list_null);
        tvContactNull.setText(R.string.im_contact_group_list_null);
        // The forward extra is read on every resume and only decides whether the create button is
        // visible.
        forwardMessage = getIntent().getParcelableExtra("forwardMsg");
        if (forwardMessage != null) {
            titleRightFun1.setVisibility(View.GONE);
        } else {
            titleRightFun1.setVisibility(View.VISIBLE);
        }

        // Runs after the forward check, so the button is hidden when either condition holds.
        if((ImConfig.getInstance().getMsgAce() & 32) != 0){
            titleRightFun1.setVisibility(View.GONE);
        }

        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }

                Intent intent = new Intent(BAContactGroupListActivity.this, BACreateGroupActivity.class);
                startActivity(intent);

            }
        });

        contactAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                int viewType = contactAdapter.getItemViewType(position);
                BAContact item = contactAdapter.getContact(position);

                switch (viewType) {
                    // The empty case falls through, so both group kinds are handled by the same
                    // code.
                    case BAContact.ITEM_PROGROUP: {
                    }
                    case BAContact.ITEM_FIXGROUP:
                    {

                        if (backMode) {
                            Intent data = new Intent();
                            data.putExtra("backId", item.getID());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Intent intent = new Intent(BAContactGroupListActivity.this.context, BAChatToGroupActivity.class);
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
                // In back mode the search has to return its choice, so it runs for result instead
                // of opening a chat.
                if (backMode) {
                    Intent intent = new Intent(BAContactGroupListActivity.this, SearchBackGroupActivity.class);
                    startActivityForResult(intent, searchRequestCode);
                } else {
                    Intent intent = new Intent(BAContactGroupListActivity.this, SearchGroupActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.onDeleteGroup");
        filter.addAction("com.bellelin.imm.onExitGroup");
        filter.addAction("com.bellelin.imm.onExitedGroup");
        filter.addAction("com.bellelin.imm.clearMsgHistory");
        registerReceiver(groupEventReceiver, filter);

        // Read in onCreate, before the first onResume installs the click listeners that use it.
        backMode = getIntent().getBooleanExtra("isBackId", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(groupEventReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only a back-mode search result is relayed. RESULT_ID is passed on as "backId", the same
        // key a direct tap returns.
        if (requestCode == searchRequestCode && backMode) {
            Intent intent = new Intent();
            intent.putExtra("backId", data.getStringExtra("RESULT_ID"));
            setResult(RESULT_OK, intent);
            finish();

        }
    }
}
