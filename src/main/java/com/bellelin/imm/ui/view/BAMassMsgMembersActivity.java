/*
 * Lists the recipients of a mass message. The recipient ids arrive as one comma-separated string
 * extra. Each id is looked up in the local database, wrapped as a BAContact and shown through
 * ContactAdapter. A tap opens the contact's detail screen unless the contact is the signed-in
 * user. The activity passes itself to the adapter as its ContactSelector, and it answers every
 * selection query with 0 or false.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.ui.adapter.ContactAdapter;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/** 群发信息成员列表界面 */
public class BAMassMsgMembersActivity extends BABaseActivity implements ContactSelector {

    /**
     * The extra under this key is required. getStringExtra returns null when it is absent, and the
     * split at onCreate then throws a NullPointerException.
     */
    public static final String KEY_MASS_MSG_MEMBERS = "msgMembers";

    @BindView(R.id.mass_msg_member_recyclerView)
    RecyclerView massMsgMemberRecyclerView;

    private String selfId;
    private List<BAContact> contacts;
    private ContactAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_mass_msg_members);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_mass_msg_member_list_title));
        titleName.setText(R.string.im_text_view_list);

        // Example: "u1,u2" gives ids ["u1","u2"] and two contacts, in that order. Every id becomes
        // a contact, because none is skipped here.
        String[] memberID = getIntent().getStringExtra(KEY_MASS_MSG_MEMBERS).split(",");
        contacts = new ArrayList<>();
        for (String id : memberID) {
            BAUser user = BADataHelper.getUserById(this, id);
            contacts.add(new BAContact(user));
        }
        // Read once from ImConfig. The click handler compares each tapped contact's id against it.
        selfId = ImConfig.getInstance().getUserId();

        // The second argument is this activity acting as the ContactSelector, so the adapter asks
        // this class about selection state.
        memberAdapter = new ContactAdapter(this, this);
        memberAdapter.setContacts(contacts);

        massMsgMemberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        massMsgMemberRecyclerView.setAdapter(memberAdapter);
        memberAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BAContact contact = memberAdapter.getContact(position);
                // Tapping your own entry only shows a toast and opens no detail screen.
                if (selfId.equals(contact.getID())) {
                    ToastUtils.showToastRes(R.string.im_can_not_chat_to_self);
                    return;
                }
                Intent intent = new Intent(BAMassMsgMembersActivity.this, BAUserDetailActivity.class);
                intent.putExtra("contactID", contact.getID());

                // CLEAR_TOP reuses an existing BAUserDetailActivity in the task and drops any
                // activities stacked above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        });

        titleLayout = (LinearLayout) findViewById(R.id.rl_search_view);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The selection callbacks always return mode 0 and false for every id, so no member is
     * reported as selected or excluded.
     */
    @Override
    public int getSelectMode() {
        return 0;
    }

    @Override
    public boolean isInExcludedList(String contactId) {
        return false;
    }

    @Override
    public boolean isUserSelected(String contactId) {
        return false;
    }

    @Override
    public boolean isOrgSelected(String orgId) {
        return false;
    }
}
