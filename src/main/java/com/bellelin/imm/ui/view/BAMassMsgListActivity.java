/*
 * Shows the user's mass messages as a list and opens one when its row is tapped. onCreate builds
 * the message loader and adapter once, and wires the search row to SearchMassMsgActivity. Each
 * onResume reloads the messages into the adapter and attaches it to the RecyclerView. A row tap
 * hands the tapped message's id to BAMassMsgActivity.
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

import com.bellelin.basdk.data.BAMessage;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.RecentMessageAdapter;
import com.bellelin.imm.ui.contact.NormalMessageLoader;
import com.bellelin.imm.ui.search.SearchMassMsgActivity;

/** 群发消息列表界面 */
public class BAMassMsgListActivity extends BABaseActivity {

    @BindView(R.id.mass_msg_list_view)
    RecyclerView massMsgListView;

    private NormalMessageLoader messageLoader;
    private RecentMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_mass_msg_list);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_mass_msg_list_title));

        // titleLayout and titleName are not declared in this class, so they come from
        // BABaseActivity.
        titleLayout = (LinearLayout) findViewById(R.id.rl_search_view);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BAMassMsgListActivity.this, SearchMassMsgActivity.class);
                startActivity(intent);
            }
        });

        titleName.setText(R.string.im_recent_item_multi_sent);

        // Both are created only here. onResume assumes they are non-null and reuses them on every
        // return to the screen.
        messageLoader = new NormalMessageLoader(this);
        adapter = new RecentMessageAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The messages reload on every resume, so the list is current after coming back from
        // another screen. The adapter, layout manager and click listener are also re-set each
        // time.
        adapter.setMessages(messageLoader.loadMessages());
        massMsgListView.setAdapter(adapter);
        massMsgListView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setItemClickListener((v, position) -> openMassMsg(v, position));
    }

    /**
     * Looks up the message at the tapped position and passes its id under "msgID".
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing BAMassMsgActivity in the task forward and removes
     * the activities above it.
     */
    private void openMassMsg(View v, int position) {
        BAMessage msg = adapter.getMessage(position);
        Intent intent = new Intent(this, BAMassMsgActivity.class);
        intent.putExtra("msgID", msg.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
