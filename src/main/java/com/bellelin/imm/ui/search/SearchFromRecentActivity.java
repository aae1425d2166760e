/*
 * Searches recent chat records as well as contacts, groups and discussions. The search task runs
 * five queries for the current keyword: personal chat records, group chat records, contacts,
 * groups and discussions. It joins them in that order and puts a type 3 title row before each
 * section that has results. Taps are routed by row type: 1 and 2 open BASearchMsgActivity with the
 * whole row and a matching type extra, 4 and 5 open a group chat, 0 opens user detail, and headers
 * and other types are ignored.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.view.BASearchMsgActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchFromRecentActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                List<SearchInfo> all = new ArrayList<>();

                // The two record queries take only the keyword; the three contact-side queries
                // below also take the context.
                List<SearchInfo> addFromPersonChatRecord = SearchQueries.queryRecentChats(keyword);
                List<SearchInfo> addFromGroupChatRecord = SearchQueries.queryRecentGroupChats(keyword);

                List<SearchInfo> chatSearchInfoList = SearchQueries.searchContacts(
                        context, keyword);
                List<SearchInfo> groupSearchInfoList = SearchQueries.searchGroups(context, keyword);
                List<SearchInfo> discussSearchInfoList = SearchQueries.searchDiscussions(context, keyword);

                // Each non-empty section gets a header row (type 3)
                if (null != addFromPersonChatRecord && !addFromPersonChatRecord.isEmpty()) {
                    SearchInfo header = new SearchInfo();
                    header.setTitle(context.getString(R.string.im_text_personal_msg));
                    header.setType(3);
                    all.add(header);
                    all.addAll(addFromPersonChatRecord);
                }

                // Section order sets each row's position, so record hits always come ahead of
                // contacts, groups and discussions. For example, 1 personal record and 3 contacts
                // give: header, record, header, 3 contacts.
                if (null != addFromGroupChatRecord && !addFromGroupChatRecord.isEmpty()) {
                    SearchInfo header = new SearchInfo();
                    header.setTitle(context.getString(R.string.im_text_group_msg));
                    header.setType(3);
                    all.add(header);
                    all.addAll(addFromGroupChatRecord);
                }

                if (null != chatSearchInfoList && !chatSearchInfoList.isEmpty()) {
                    SearchInfo headerChatSearch = new SearchInfo();
                    headerChatSearch.setTitle(context.getString(R.string.im_text_contacter));
                    headerChatSearch.setType(3);
                    all.add(headerChatSearch);
                    all.addAll(chatSearchInfoList);
                }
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
                // The adapter always gets one merged list; when every query finds nothing it gets
                // an empty list, not null.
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
                switch (searchInfo.getType()) {
                    // Type 1 and type 2 rows are sent whole to BASearchMsgActivity as a Parcelable
                    // SearchInfo, with the row type added as a separate int extra. The receiver
                    // can read the row back only if SearchInfo's parcel order stays consistent.
                    case 1:
                        Intent personalIntent = new Intent(context, BASearchMsgActivity.class);
                        personalIntent.putExtra("searchInfo", resultAdapter.getItem(position));
                        personalIntent.putExtra("type", 1);
                        personalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(personalIntent);
                        break;
                    case 2:
                        Intent groupIntent = new Intent(context, BASearchMsgActivity.class);
                        groupIntent.putExtra("searchInfo", resultAdapter.getItem(position));
                        groupIntent.putExtra("type", 2);
                        groupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(groupIntent);
                        break;
                    // Types 4 and 5 share the group chat path, and 0 opens the user profile. The
                    // type 3 headers fall to default and do nothing.
                    case 4:
                    case 5:
                        openGroupChat(searchInfo.getId());
                        break;
                    case 0:
                        openUserDetail(searchInfo.getId());
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
