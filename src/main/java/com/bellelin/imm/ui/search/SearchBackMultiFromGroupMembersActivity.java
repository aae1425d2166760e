/*
 * Multi-select search over users for the group whose id arrives under SEARCH_ID. Results come from
 * SearchQueries.searchUsersExcluding with excludedUserIds. Selection is a plain membership test on
 * the inherited selectedUserIds list. Toggling a row redraws the list, and confirming returns the
 * list under "SELECT_USER_ID_LIST_BACK" and closes the screen.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.R;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

/**
 * 多选群成员
 *
 */
public class SearchBackMultiFromGroupMembersActivity extends SearchBackMultiUserActivity {
	
	String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		groupId = getIntent().getStringExtra(SEARCH_ID);
	}
	
	@Override
	void initSelectionManager() {
		
		selectionManager = new ContactSelector() {
			
			@Override
			public boolean isInExcludedList(String userId) {
				
				return excludedUserIds.contains(userId);
			}

			@Override
			public boolean isUserSelected(String userId) {
				
				return selectedUserIds.contains(userId);
			}

			@Override
			public int getSelectMode() {
				
				return BAContact.SELECT_MODE_GROUP_CALL;
			}

			// Organisation rows are never treated as selected in this mode.
			@Override
			public boolean isOrgSelected(String orgId) {
				
				return false;
			}
		};
	}
	
	@Override
	void setUserSelected(boolean isSelected, String userId) {
		
		if (AppUtils.isLongTimeGap(this, userId)) {
			ToastUtils.showToastRes(R.string.im_text_chat_refuse);
			return;
		}
		
		if (isSelected) {
			selectedUserIds.add(userId);
		} else {
			selectedUserIds.remove(userId);
		}
		// Rebinds every row so check marks reflect the changed selectedUserIds.
		resultAdapter.notifyDataSetChanged();
	}
	
	@Override
	void confirmSelection() {
		
		Intent intent = new Intent();
		intent.putStringArrayListExtra("SELECT_USER_ID_LIST_BACK", selectedUserIds);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initSearchTask() {
		
		searchTask = new Runnable() {
			
			@Override
			public void run() {
				
				// Runs after the debounce with the current keyword, passing the group id and
				// excluded ids to the query.
				resultAdapter.updateItems(SearchQueries.searchUsersExcluding(SearchBackMultiFromGroupMembersActivity.this, groupId, excludedUserIds, keyword));
			}
		};
	}
}
