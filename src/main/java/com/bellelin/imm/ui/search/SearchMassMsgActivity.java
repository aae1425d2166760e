/*
 * Searches messages: the search task fills the adapter from SearchQueries.searchMessages for the
 * current keyword, and tapping a row opens BAMassMsgActivity with that row's id as msgID.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.ui.view.BAMassMsgActivity;

public class SearchMassMsgActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                resultAdapter.updateItems(SearchQueries.searchMessages(SearchMassMsgActivity.this, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SearchInfo info = resultAdapter.getItem(position);
                // The activity itself serves as the context here. CLEAR_TOP returns to a
                // BAMassMsgActivity already open in the task instead of stacking another one above
                // it.
                Intent intent = new Intent(SearchMassMsgActivity.this, BAMassMsgActivity.class);
                intent.putExtra("msgID", info.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
