/*
 * Shows the chat records that matched a search keyword within one conversation. onCreate binds the
 * views and the title bar, then loadMessages reads a SearchInfo and a type from the launching
 * Intent. Type 1 runs a user lookup and normal message search, type 2 a group lookup and group
 * message search. It then sets the tip and title and hands the messages to RecentMessageAdapter2.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.RecentMessageAdapter2;
import com.bellelin.imm.ui.view.BABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgActivity extends BABaseActivity {

    @BindView(R.id.tv_tip)
    TextView tvTip;

    @BindView(R.id.rv_meg_list)
    RecyclerView rvMsgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_msg);
        // Binding must happen before loadMessages, which writes to tvTip and rvMsgList.
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chat_title));

        loadMessages();
    }

    private void loadMessages() {
        Intent intent = getIntent();
        SearchInfo info = intent.getParcelableExtra("searchInfo");
        // The type defaults to 1 when the extra is absent; any value other than 1 or 2 leaves the
        // list empty and myId null.
        int recyclerViewType = intent.getIntExtra("type", 1);

        if (info != null) {
            String myId = null;
            List<BAMessage> msgFormList = new ArrayList<>();
            // The tip is the count, the itemAbout text, the keyword in quotes drawn blue, then the
            // relatedChatRecords text; for count 3 and keyword hi it reads 3, the itemAbout text,
            // "hi" in blue, then the relatedChatRecords text.
            tvTip.setText(Html.fromHtml(info.getCount() + getString(R.string.itemAbout) + "<font color='blue'>\"" + info.getExtra() + "\"</font>" +
                    getString(R.string.relatedChatRecords)));
            switch (recyclerViewType) {
                case 1:
                    BAUser user = BADataHelper.getUserById(SearchMsgActivity.this, info.getId());
                    msgFormList = BADataHelper.searchNormalMsgs(this, info.getId(), info.getExtra());
                    titleName.setText(user.getName());
                    myId = user.getID();
                    break;
                case 2:
                    BAGroup bag = BADataHelper.getGroupById(SearchMsgActivity.this, info.getId());
                    msgFormList = BADataHelper.searchGroupMsgs(this, info.getId(), info.getExtra());
                    titleName.setText(bag.getName());
                    myId = bag.getID();
                    break;
            }
            // The same type value is passed on so the adapter can tell user records from group
            // records.
            RecentMessageAdapter2 adapter = new RecentMessageAdapter2(SearchMsgActivity.this, myId, msgFormList, recyclerViewType);
            rvMsgList.setLayoutManager(new LinearLayoutManager(SearchMsgActivity.this));
            rvMsgList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}
