/*
 * Searches contacts by keyword and returns the tapped one to the caller instead of opening
 * anything itself. The search task fills the adapter from SearchQueries.searchContacts. A tap is
 * refused with a toast when the row is the signed-in user or fails the isLongTimeGap check;
 * otherwise the row's type and id go back with RESULT_OK and the screen closes.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

/**
 * 搜索界面，用于搜索联系人并返回联系人id及类型
 */
public class SearchBackUserActivity extends BaseSearchActivity {

    /**
     * Result extra keys for the tapped row's type and id.
     */
    public static final String RESULT_TYPE = "RESULT_TYPE";
    public static final String RESULT_ID = "RESULT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSearchTask() {
        searchTask = new Runnable() {
            @Override
            public void run() {
                resultAdapter.updateItems(SearchQueries.searchContacts(context, keyword));
            }
        };
    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The self check comes first, so a tap on one's own row always shows the self
                // toast and never reaches the time-gap check.
                if (ImConfig.getInstance().getUserId().equals(resultAdapter.getItem(position).getId())) {
                    ToastUtils.showToastRes(R.string.im_can_not_chat_to_self);
                } else if (AppUtils.isLongTimeGap(SearchBackUserActivity.this, resultAdapter.getItem(position).getId())) {
                    ToastUtils.showToastRes(R.string.im_text_chat_refuse);
                } else {
                    // The intent names a target class but is only passed to setResult and is never
                    // started here; the caller reads the two extras from it.
                    Intent intent = new Intent(context, BAChatToPersonActivity.class);
                    intent.putExtra(RESULT_TYPE, resultAdapter.getItem(position).getType());
                    intent.putExtra(RESULT_ID, resultAdapter.getItem(position).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
