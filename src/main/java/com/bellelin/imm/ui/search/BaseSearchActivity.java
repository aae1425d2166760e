/*
 * Base screen for live search: the user types in a clearable field, and results appear in a
 * RecyclerView through a shared SearchResultAdapter. Each text change cancels the pending search
 * and schedules a new one 500 ms later, so a query runs only once typing pauses. Subclasses supply
 * the search Runnable, which reads keyword and fills resultAdapter, and the item click listener
 * that decides what a chosen row does. Cancel hides the keyboard and closes the screen. Helpers
 * open a user detail or group chat screen for a given id.
 */
package com.bellelin.imm.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.fragment.BASendToFragment;
import com.bellelin.imm.ui.view.BABaseActivity;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.ui.widget.DividerItemDecoration2;

/**
 * 搜索视图公共父类
 * 包含模糊搜索的布局与响应功能
 *
 */
public abstract class BaseSearchActivity extends BABaseActivity implements TextWatcher {
	
	/**
	 * Intent extra key; SearchBackMultiFromGroupMembersActivity reads its group id from it.
	 */
	public static final String SEARCH_ID = "SEARCH_ID";
	
	/**
	 * Result extra key under which SearchBackGroupActivity returns the chosen item's id.
	 */
	public static final String RESULT_ID = "RESULT_ID";
	public static final String RESULT_TYPE = "RESULT_TYPE";
	public static final String NEED_BACK = "NEED_BACK";
	
	protected BAClearEditText searchInput;
	protected TextView cancelView;
	protected RecyclerView resultList;
	
	Context context;
	
	/**
	 * Read from the extra named by BASendToFragment.shardContentExtraKey; it is null when the
	 * launching intent lacks that extra.
	 */
	protected String targetId;
	
	/**
	 * Created in onCreate on the main thread, so the delayed searchTask also runs on the main
	 * thread.
	 */
	private Handler handler;
	/**
	 * Holds the latest text from onTextChanged. searchTask reads this field when it runs, not when
	 * it is posted, so a delayed search uses the newest input.
	 */
	protected String keyword;
	protected Runnable searchTask;
	protected SearchResultAdapter resultAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_search);
		setStatusBarColor(getResources().getColor(R.color.colorActivityBackground));
		context = this;
		
		// initViews must run before initSearchTask and initItemClickListener, because subclasses
		// use resultAdapter, which initViews creates.
		initHandler();
		initViews();
		
		initSearchTask();
		initItemClickListener();
		
		targetId = getIntent().getStringExtra(BASendToFragment.shardContentExtraKey);
	}

	private void initHandler() {
		
		handler = new Handler();
	}

	private void initViews() {
		
		searchInput = (BAClearEditText) findViewById(R.id.et_search_name);
		cancelView = (TextView) findViewById(R.id.tv_search_esc);
		resultList = (RecyclerView) findViewById(R.id.rv_search_contact_list);

		getIntent();
		
		resultList.setLayoutManager(new LinearLayoutManager(context));
		DividerItemDecoration2 decoration = new DividerItemDecoration2(context, DividerItemDecoration2.VERTICAL);
		resultList.addItemDecoration(decoration);
		
		resultAdapter = new SearchResultAdapter(context, null);
		resultList.setAdapter(resultAdapter);
		
		searchInput.addTextChangedListener(this);
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
        
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideSearchKeyboard();
				finish();
			}
		});
        
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	
			@Override
			public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
				
				// Returning true consumes the keyboard's editor action, so the action key does
				// nothing beyond what typing already triggered.
				return true;
			}
        });
	}
	
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		keyword = s.toString();
		
		// Debounce example: typing "a" then "b" 200 ms apart posts a search for "a", then removes
		// it and posts again. A single search for "ab" runs 500 ms after the second key.
		handler.removeCallbacks(searchTask);
		if (keyword.length() > 0) {
			handler.postDelayed(searchTask, 500);
		} else {
			// An empty field clears the results at once and resets the cancel label, with no
			// search posted.
			resultAdapter.updateItems(null);
			cancelView.setText(R.string.im_text_cancel);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
		if (TextUtils.isEmpty(editable.toString())) {
			resultAdapter.updateItems(null);
		}
	}
	
	protected void hideSearchKeyboard() {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Any view attached to the window supplies a valid token; cancelView is used here.
			imm.hideSoftInputFromWindow(cancelView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void openUserDetail(String id) {
		
		Intent intent = new Intent(context, BAUserDetailActivity.class);
		intent.putExtra("contactID", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	protected void openGroupChat(String id) {
		
		Intent intent = new Intent(context, BAChatToGroupActivity.class);
		intent.putExtra("contactID", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	protected abstract void initSearchTask();
	
	protected abstract void initItemClickListener();
}
