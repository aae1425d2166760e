/*
 * Searches only groups and returns the tapped group's id to the caller under RESULT_ID with
 * RESULT_OK, then closes.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class SearchBackGroupActivity extends BaseSearchActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSearchTask() {
		
		searchTask = new Runnable() {
			
			@Override
			public void run() {
				
				List<SearchInfo> groups = SearchQueries.searchGroups(context, keyword);
				resultAdapter.updateItems(groups);
			}
		};
	}

	@Override
	protected void initItemClickListener() {
		
		resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				
				// The result intent carries only the id; no component is set because it goes back
				// through setResult.
				Intent intent = new Intent();
				intent.putExtra(RESULT_ID, resultAdapter.getItem(position).getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
