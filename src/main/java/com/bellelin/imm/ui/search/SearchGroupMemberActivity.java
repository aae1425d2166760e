/*
 * Searches users through SearchQueries.searchUsersExcluding, scoped by the SEARCH_ID extra and
 * leaving out the ids in EXCLUDE_USER_ID_LIST. With NEED_BACK set, a tap returns the user id as
 * RESULT_ID and closes the screen; without it, a tap opens user detail.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class SearchGroupMemberActivity extends BaseSearchActivity {

    String searchId;
    boolean needBack;
    ArrayList<String> excludedUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchId = getIntent().getStringExtra("SEARCH_ID");
        // Defaults to false, so a caller that passes no flag gets the open-detail behaviour.
        needBack = getIntent().getBooleanExtra("NEED_BACK", false);
        // A missing list is replaced with an empty one, so the query always gets a non-null
        // exclusion list.
        excludedUserIds = getIntent().getStringArrayListExtra("EXCLUDE_USER_ID_LIST");
        if (excludedUserIds == null) {
            excludedUserIds = new ArrayList<String>();
        }
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                resultAdapter.updateItems(SearchQueries.searchUsersExcluding(SearchGroupMemberActivity.this, searchId, excludedUserIds, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SearchInfo searchInfo = resultAdapter.getItem(position);
                if (needBack) {
                    Intent result = new Intent();
                    result.putExtra("RESULT_ID", searchInfo.getId());
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    openUserDetail(searchInfo.getId());
                }
            }
        });
    }
}
