/*
 * Searches users by keyword through SearchQueries.searchUsers and opens the user detail screen for
 * whichever row is tapped.
 */
package com.bellelin.imm.ui.search;

public class SearchFromFriendsActivity extends BaseSearchActivity {

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                resultAdapter.updateItems(SearchQueries.searchUsers(context, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every row is treated as a user; the type is not checked before opening detail.
                openUserDetail(resultAdapter.getItem(position).getId());
            }
        });
    }

}
