/*
 * Combined search over contacts, groups and discussions. The search task runs the three queries
 * for the current keyword and joins the results into one list in that fixed order. A type 3 header
 * row with a section title goes before each section that has results. Taps are routed by row type:
 * types 4 and 5 open a group chat, type 0 opens user detail, and headers and other types do
 * nothing.
 */
package com.bellelin.imm.ui.search;

import android.os.Bundle;

import com.bellelin.imm.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFromContactActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                // Sections are added in the order contacts, groups, discussions. For example, 2
                // contacts, 0 groups and 1 discussion give 5 rows: header, 2 contacts, header, 1
                // discussion.
                List<SearchInfo> all = new ArrayList<>();
                List<SearchInfo> chatSearchInfoList = SearchQueries.searchContacts(
                        context, keyword);
                List<SearchInfo> groupSearchInfoList = SearchQueries.searchGroups(context, keyword);
                List<SearchInfo> discussSearchInfoList = SearchQueries.searchDiscussions(context, keyword);

                // Each non-empty section gets a header row (type 3)
                if (null != chatSearchInfoList && !chatSearchInfoList.isEmpty()) {
                    SearchInfo headerChatSearch = new SearchInfo();
                    headerChatSearch.setTitle(context.getString(R.string.im_text_contacter));
                    headerChatSearch.setType(3);
                    all.add(headerChatSearch);
                    all.addAll(chatSearchInfoList);
                }
                // A null or empty section adds neither a header nor rows, so no empty heading is
                // shown.
                if (null != groupSearchInfoList && !groupSearchInfoList.isEmpty()) {
                    SearchInfo groupDetailInfo = new SearchInfo();
                    groupDetailInfo.setTitle(context.getString(R.string.im_contact_item_group));
                    groupDetailInfo.setType(3);
                    all.add(groupDetailInfo);
                    all.addAll(groupSearchInfoList);
                }

                if (null != discussSearchInfoList && !discussSearchInfoList.isEmpty()) {
                    SearchInfo discussionDetailInfo = new SearchInfo();
                    discussionDetailInfo.setTitle(context.getString(R.string.im_contact_item_discuss));
                    discussionDetailInfo.setType(3);
                    all.add(discussionDetailInfo);
                    all.addAll(discussSearchInfoList);
                }
                resultAdapter.updateItems(all);
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SearchInfo searchInfo = resultAdapter.getItem(position);
                // Header rows have type 3 and land in default, so tapping a heading does nothing.
                switch (searchInfo.getType()) {
                    case 4:
                    case 5:
                        openGroupChat(searchInfo.getId());
                        break;
                    case 0:
                        openUserDetail(searchInfo.getId());
                    case 1:
                    case 2:
                    default:
                        break;
                }
            }
        });
    }
}
