/*
 * Searches discussions: the search task fills the adapter with SearchQueries.searchDiscussions
 * results for the current keyword, and tapping a row opens BAChatToDiscussActivity for that row's
 * id.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.ui.view.BAChatToDiscussActivity;

public class SearchDiscussActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                resultAdapter.updateItems(SearchQueries.searchDiscussions(SearchDiscussActivity.this, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, BAChatToDiscussActivity.class);
                intent.putExtra("contactID", resultAdapter.getItem(position).getId());
                // FLAG_ACTIVITY_CLEAR_TOP brings back a chat activity already in the task and
                // closes the ones above it, rather than stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
