/*
 * Searches every category at once: contacts, groups, discussions, and recent personal and group
 * chats. The hits are merged into one list divided into titled sections. A click dispatches on the
 * row's type. Contacts open user details unless the contact is the current user or
 * AppUtils.isLongTimeGap refuses the chat. Groups open a group or discussion chat, and message
 * hits open SearchMsgActivity.
 */
package com.bellelin.imm.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.view.BAChatToDiscussActivity;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAllActivity extends BaseSearchActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initSearchTask() {
		
		searchTask = new Runnable() {
			
			@Override
			public void run() {
				
				// Each non-empty result list is preceded by a header SearchInfo of type 3 that
				// holds only a title; a null or empty list adds neither header nor rows. Example:
				// 2 contacts and 1 group give [header, c1, c2, header, g1].
				List<SearchInfo> items = new ArrayList<SearchInfo>();
				List<SearchInfo> contacters = SearchQueries.searchContacts(context, keyword);
				List<SearchInfo> groups = SearchQueries.searchGroups(context, keyword);
				List<SearchInfo> discusses = SearchQueries.searchDiscussions(context, keyword);
				List<SearchInfo> personalMsgs = SearchQueries.queryRecentChats(keyword);
				List<SearchInfo> groupMsgs = SearchQueries.queryRecentGroupChats(keyword);
				
				if (contacters != null && contacters.size() != 0) {
					SearchInfo info = new SearchInfo();
					info.setTitle(context.getString(R.string.im_text_contacter));
					info.setType(3);
					items.add(info);
					items.addAll(contacters);
				}
				if (groups != null && groups.size() != 0) {
					SearchInfo info = new SearchInfo();
					info.setTitle(context.getString(R.string.im_contact_item_group));
					info.setType(3);
					items.add(info);
					items.addAll(groups);
				}
				if (discusses != null && discusses.size() != 0) {
					SearchInfo info = new SearchInfo();
					info.setTitle(context.getString(R.string.im_contact_item_discuss));
					info.setType(3);
					items.add(info);
					items.addAll(discusses);
				}
				if (personalMsgs != null && personalMsgs.size() != 0) {
					SearchInfo info = new SearchInfo();
					info.setTitle(context.getString(R.string.im_text_personal_msg));
					info.setType(3);
					items.add(info);
					items.addAll(personalMsgs);
				}
				if (groupMsgs != null && groupMsgs.size() != 0) {
					SearchInfo info = new SearchInfo();
					info.setTitle(context.getString(R.string.im_text_group_msg));
					info.setType(3);
					items.add(info);
					items.addAll(groupMsgs);
				}
				
				resultAdapter.updateItems(items);
			}
		};
	}
	
	@Override
	protected void initItemClickListener() {
		
		resultAdapter.setItemClickListener(new SearchResultAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				
				SearchInfo info = resultAdapter.getItem(position);
				
				// Type 3 headers fall through to default, so tapping a section title does nothing.
				switch (info.getType()) {
					// Contact rows: tapping the current user's own entry shows a toast, and so
					// does a contact refused by isLongTimeGap. Only contacts passing both checks
					// open BAUserDetailActivity.
					case 0 :
						if (ImConfig.getInstance().getUserId().equals(resultAdapter.getItem(position).getId())) {
							ToastUtils.showToastRes(R.string.im_can_not_chat_to_self);
							return;
						}
						if (AppUtils.isLongTimeGap(SearchAllActivity.this, resultAdapter.getItem(position).getId())) {
							ToastUtils.showToastRes(R.string.im_text_chat_refuse);
							return;
						}
						Intent intent = new Intent(context, BAUserDetailActivity.class);
						intent.putExtra("contactID", resultAdapter.getItem(position).getId());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case 4 :
						// 2 为讨论组，其余为群
						if (info.getOrder() == 2) {
							Intent intent1 = new Intent(context, BAChatToDiscussActivity.class);
							intent1.putExtra("contactID", resultAdapter.getItem(position).getId());
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
						} else {
							Intent intent1 = new Intent(context, BAChatToGroupActivity.class);
							intent1.putExtra("contactID", resultAdapter.getItem(position).getId());
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
						}
						break;
					// Types 1 and 2 both open SearchMsgActivity with the whole SearchInfo, passing
					// the row's type as the "type" extra so that screen knows which chat kind was
					// hit.
					case 1 :
						Intent intent1 = new Intent(context, SearchMsgActivity.class);
						intent1.putExtra("searchInfo", resultAdapter.getItem(position));
						intent1.putExtra("type", 1);
						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent1);
						break;
					case 2 :
						Intent intent2 = new Intent(context, SearchMsgActivity.class);
						intent2.putExtra("searchInfo", resultAdapter.getItem(position));
						intent2.putExtra("type", 2);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						break;
					default :
						break;
				}
			}
		});
	}
}
