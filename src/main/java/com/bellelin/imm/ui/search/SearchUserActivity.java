/*
 * Contact search screen built on BaseSearchActivity: its search task lists contacts that match the
 * current keyword, at most 30 of them, and tapping a result opens that user's details.
 */
package com.bellelin.imm.ui.search;

import android.os.Bundle;

public class SearchUserActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                // keyword is read when the task runs, so each run searches the latest text.
                resultAdapter.updateItems(SearchQueries.searchContacts(SearchUserActivity.this, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SearchInfo info = resultAdapter.getItem(position);
                openUserDetail(info.getId());
            }
        });
    }
}
