/*
 * Shows stored chat messages that match a search. The "searchInfo" extra carries the conversation
 * id, the match count and the search text. The "type" extra selects one-to-one (1) or group (2)
 * lookups in BADataHelper. The results fill a RecentMessageAdapter2 in a vertical list, under a
 * tip line that states the count and highlights the search text in blue.
 */
package com.bellelin.imm.ui.view;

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
import com.bellelin.imm.ui.search.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class BASearchMsgActivity extends BABaseActivity {

    @BindView(R.id.rv_meg_list)
    RecyclerView rvMsgList;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_msg);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chat_title));
        loadSearchResults();
    }


    private void loadSearchResults() {
        List<BAMessage> chatRecord = new ArrayList<>();
        SearchInfo searchInfo = getIntent().getParcelableExtra("searchInfo");
        // Defaults to 1, the one-to-one lookup, when the extra is missing.
        int type = getIntent().getIntExtra("type", 1);
        String id = null;
        // Without searchInfo, no tip, title or list content is set.
        if (searchInfo != null) {
            // For example, count 3 and text "hi" give "3" + itemAbout + a blue quoted "hi" +
            // relatedChatRecords; Html.fromHtml renders the font tag as colour.
            tvTip.setText(Html.fromHtml(searchInfo.getCount() + getString(R.string.itemAbout) + "<font color='blue'>\"" + searchInfo.getExtra() + "\"</font>" + getString(R.string.relatedChatRecords)));

            // Any type other than 1 or 2 leaves the record list empty and id null, but the adapter
            // is still created and attached.
            switch (type) {
                case 1:
                    BAUser user = BADataHelper.getUserById(this, searchInfo.getId());
                    chatRecord = BADataHelper.searchNormalMsgs(this, searchInfo.getId(), searchInfo.getExtra());
                    titleName.setText(user.getName());
                    // The id given to the adapter comes from the loaded user record, not directly
                    // from searchInfo.
                    id = user.getID();
                    break;
                case 2:
                    BAGroup baGroup = BADataHelper.getGroupById(this, searchInfo.getId());
                    chatRecord = BADataHelper.searchGroupMsgs(this, searchInfo.getId(), searchInfo.getExtra());
                    titleName.setText(baGroup.getName());
                    id = baGroup.getID();
                    break;
            }
            // The adapter receives the conversation id and the type together with the matched
            // messages.
            RecentMessageAdapter2 adapter = new RecentMessageAdapter2(this, id, chatRecord, type);
            rvMsgList.setLayoutManager(new LinearLayoutManager(this));
            rvMsgList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}
