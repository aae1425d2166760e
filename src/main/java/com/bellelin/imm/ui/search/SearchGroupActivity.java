/*
 * Searches groups: the search task fills the adapter from SearchQueries.searchGroups for the
 * current keyword, and a tap opens BAChatToGroupActivity for that group's id.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.ui.view.BAChatToGroupActivity;

public class SearchGroupActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                resultAdapter.updateItems(SearchQueries.searchGroups(SearchGroupActivity.this, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, BAChatToGroupActivity.class);
                // The id goes under the contactID extra, the same key SearchDiscussActivity uses.
                // CLEAR_TOP brings back a group chat already in the task instead of starting
                // another on top.
                intent.putExtra("contactID", resultAdapter.getItem(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
