/*
 * Base for search screens that let the user pick several people and hand the picks back to the
 * caller. onCreate puts the shared result adapter into selection mode, lets the subclass build its
 * ContactSelector through initSelectionManager, and gives that selector to the adapter. It then
 * reads the preselected user ids, preselected org ids and excluded user ids from the launching
 * intent, using an empty list for any that is missing. A row tap toggles a user through the
 * subclass's setUserSelected, and updateCancelLabel switches the bottom button between cancel and
 * confirm. Pressing the button either calls confirmSelection or returns RESULT_CANCELED, and then
 * closes the screen.
 */
package com.bellelin.imm.ui.search;

import android.os.Bundle;
import android.view.View;

import com.bellelin.imm.R;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;

public abstract class SearchBackMultiUserActivity extends BaseSearchActivity {

    /**
     * Intent extra keys shared with callers; onCreate reads the three keys that have no _BACK
     * suffix.
     */
    public static final String SELECT_USER_ID_LIST = "SELECT_USER_ID_LIST";
    public static final String SELECT_USER_ID_LIST_BACK = "SELECT_USER_ID_LIST_BACK";
    public static final String SELECT_ORG_ID_LIST = "SELECT_ORG_ID_LIST";
    public static final String SELECT_ORG_ID_LIST_BACK = "SELECT_ORG_ID_LIST_BACK";
    public static final String EXCLUDE_USER_ID_LIST = "EXCLUDE_USER_ID_LIST";

    ArrayList<String> selectedUserIds;
    ArrayList<String> selectedOrgIds;
    ArrayList<String> excludedUserIds;
    ContactSelector selectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter needs selection mode and the manager before any row is tapped.
        // initSelectionManager must run before setSelectionManager, or the adapter would be handed
        // a null selectionManager.
        resultAdapter.setSelectionMode(true);

        initSelectionManager();

        resultAdapter.setSelectionManager(selectionManager);

        selectedUserIds = getIntent().getStringArrayListExtra(SELECT_USER_ID_LIST);
        selectedOrgIds = getIntent().getStringArrayListExtra(SELECT_ORG_ID_LIST);
        excludedUserIds = getIntent().getStringArrayListExtra(EXCLUDE_USER_ID_LIST);

        // A missing extra gives null, so each list falls back to an empty one and later size
        // checks and lookups stay valid.
        if (selectedUserIds == null) {
            selectedUserIds = new ArrayList<String>();
        }

        if (selectedOrgIds == null) {
            selectedOrgIds = new ArrayList<String>();
        }

        if (excludedUserIds == null) {
            excludedUserIds = new ArrayList<String>();
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_ok = getString(R.string.im_text_ensure);
                // The choice rests on the button's visible text, so it must stay in step with
                // updateCancelLabel.
                if (cancelView.getText().toString().contains(str_ok)) {
                    confirmSelection();
                } else {
                    // Cancelling sends no data back to the caller.
                    setResult(RESULT_CANCELED);
                }
                hideSearchKeyboard();
                SearchBackMultiUserActivity.this.finish();
            }
        });

    }

    @Override
    protected void initItemClickListener() {
        resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A row whose id fails the isLongTimeGap check is refused with a toast and left as
                // it was. The early return also skips the label and list refresh below.
                if (AppUtils.isLongTimeGap(SearchBackMultiUserActivity.this, resultAdapter.getItem(position).getId())) {
                    ToastUtils.showToastRes(R.string.im_text_select_refuse);
                    return;
                }
                // Excluded ids cannot be toggled, but the label and list are still refreshed. Any
                // other tap flips the current state, so a selected id becomes unselected and the
                // reverse.
                if (!selectionManager.isInExcludedList(resultAdapter.getItem(position).getId())) {
                    if (selectionManager.isUserSelected(resultAdapter.getItem(position).getId())) {
                        setUserSelected(false, resultAdapter.getItem(position).getId());
                    } else {
                        setUserSelected(true, resultAdapter.getItem(position).getId());
                    }
                }
                updateCancelLabel();
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only selectedUserIds is counted. With 2 users chosen the button reads as confirm; with 0 it
     * reads as cancel, even when org ids were preselected.
     */
    protected void updateCancelLabel() {
        if (selectedUserIds.size() != 0) {
            //选择人员时显示为确定
            String str_ensure = getString(R.string.im_text_ensure);
            cancelView.setText(str_ensure);
        } else {
            cancelView.setText(R.string.im_text_cancel);
        }

    }

    /**
     * Subclass hook, called with the new state of the one tapped user id.
     */
    abstract void setUserSelected(boolean selected, String userID);

    // Called in onCreate before the selection manager is handed to the adapter
    abstract void initSelectionManager();

    // Called when the confirm button is pressed
    abstract void confirmSelection();
}
