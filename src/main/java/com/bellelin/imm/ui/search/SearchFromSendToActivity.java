/*
 * Search used when choosing where to send something. It lists contacts and groups that match the
 * keyword, with each non-empty section under a type 3 header row. A tap sends the row's type and
 * id back as RESULT_TYPE and RESULT_ID with RESULT_OK and closes the screen. Header rows, and type
 * 0 rows refused by the time-gap check, do not return anything.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.R;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于——发送给——搜索
 */
public class SearchFromSendToActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                // Contacts come before groups. When neither query finds anything, the adapter gets
                // an empty list.
                List<SearchInfo> all = new ArrayList<>();
                List<SearchInfo> chatSearchInfoList = SearchQueries.searchContacts(context, keyword);
                List<SearchInfo> groupSearchInfoList = SearchQueries.searchGroups(context, keyword);
                // Each non-empty section gets a header row (type 3)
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
                resultAdapter.updateItems(all);
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SearchInfo item = resultAdapter.getItem(position);
                // Header rows (type 3) are ignored. Only type 0 rows get the isLongTimeGap check.
                // Rows of other types are returned without it.
                if (item.getType() == 3) {
                    return;
                }
                // The type test runs first, so isLongTimeGap is called only for type 0 rows. A
                // refused row shows a toast, and the screen stays open for another pick.
                if (item.getType() == 0 && AppUtils.isLongTimeGap(SearchFromSendToActivity.this,
                        item.getId())) {
                    ToastUtils.showToastRes(R.string.im_text_chat_refuse);
                } else {
                    Intent intent = new Intent();
                    // These literal keys match the constants in SearchBackUserActivity, so a
                    // caller can read the result of either screen in the same way.
                    intent.putExtra("RESULT_TYPE", item.getType());
                    intent.putExtra("RESULT_ID", item.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
