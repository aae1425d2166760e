/*
 * Multi-select contact search whose choices are shared with the caller as two lists, user ids and
 * organisation ids. Both lists arrive in the launching intent. The ContactSelector answers
 * selection queries through ContactSelectionUtils, which is given both lists so organisation
 * selections count too. Toggles change the lists through the same utility, and confirmSelection
 * returns both lists under the _BACK keys.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.R;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.listener.ContactSelector;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ContactSelectionUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;

/**
 * 多选通讯录
 *
 */
public class SearchBackMultiFromContactOrgActivity extends SearchBackMultiUserActivity {
	
	ArrayList<String> selectedUserIds2;
	ArrayList<String> selectedOrgIds2;
	
	/**
	 * A null list means no user is excluded.
	 */
	ArrayList<String> excludedIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The selector's methods read these fields each time they are called, not when the
		// selector is built, so assigning them after super.onCreate still affects every later
		// check.
		selectedUserIds2 = getIntent().getStringArrayListExtra("SELECT_USER_ID_LIST");
		selectedOrgIds2 = getIntent().getStringArrayListExtra("SELECT_ORG_ID_LIST");
	}
	
	@Override
	void initSelectionManager() {
		
		selectionManager = new ContactSelector() {
			
			@Override
			public boolean isInExcludedList(String userId) {
				
				if (excludedIds == null) {
					return false;
				} else {
					return excludedIds.contains(userId);
				}
			}
			
			@Override
			public boolean isUserSelected(String userId) {
				
				return ContactSelectionUtils.isSelectedOrAncestorSelected(SearchBackMultiFromContactOrgActivity.this, userId, selectedOrgIds2, selectedUserIds2);
			}

			@Override
			public boolean isOrgSelected(String orgId) {
				
				return ContactSelectionUtils.hasSelectedParent(SearchBackMultiFromContactOrgActivity.this, orgId, selectedOrgIds2);
			}
			
			@Override
			public int getSelectMode() {
				
				return BAContact.SELECT_MODE_MULTI;
			}
		};
	}
	
	@Override
	void setUserSelected(boolean isSelected, String userId) {
		
		// A user refused by isLongTimeGap cannot be toggled in either direction; a toast is shown
		// and the lists are left unchanged.
		if (AppUtils.isLongTimeGap(this, userId)) {
			ToastUtils.showToastRes(R.string.im_text_chat_refuse);
			return;
		}
		
		if (isSelected) {
			ContactSelectionUtils.selectUser(context, userId, selectedOrgIds2, selectedUserIds2);
		} else {
			ContactSelectionUtils.unselectUser(context, userId, selectedOrgIds2, selectedUserIds2);
		}
	}
	
	@Override
	void confirmSelection() {
		
		Intent intent = new Intent();
		// Returns the same list objects the toggles modified, now holding all selections made on
		// this screen.
		intent.putStringArrayListExtra("SELECT_USER_ID_LIST_BACK", selectedUserIds2);
		intent.putStringArrayListExtra("SELECT_ORG_ID_LIST_BACK", selectedOrgIds2);
		setResult(RESULT_OK, intent);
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
}
