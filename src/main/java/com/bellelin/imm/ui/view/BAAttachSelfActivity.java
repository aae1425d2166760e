/*
 * Lists the user's own file attachments grouped under day headers, with five tabs for all,
 * documents, pictures, audio/video and other files. On create, the tabs are bound and attachments
 * that have a sender name are loaded. They are then sorted by time, split into one list per type,
 * and flattened into adapterItems as day strings followed by that day's entries, which
 * AttachListAdapter renders. Tapping a tab rebuilds adapterItems from that tab's list, and tapping
 * an entry opens BAAttachDetailActivity with the stored record. A long press shows a delete popup
 * and then a confirm dialog; deleting removes the local file, updates the database record and
 * prunes every list.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.data.BAAttachMsgInfo;
import com.bellelin.imm.ui.adapter.AttachListAdapter;
import com.bellelin.imm.ui.holder.AttachTitleHolder;
import com.bellelin.imm.ui.widget.PopupMenuDialog;
import com.bellelin.imm.util.AttachmentUtils;
import com.bellelin.imm.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BAAttachSelfActivity extends BABaseActivity implements View.OnClickListener, AttachListAdapter.AttachItemListener {
	private Context context;
	private AttachTitleHolder allTabItem;
	private AttachTitleHolder docTabItem;
	private AttachTitleHolder picTabItem;
	private AttachTitleHolder avTabItem;
	private AttachTitleHolder otherTabItem;
	private AttachListAdapter adapter;
	private PopupMenuDialog menuDialog;
    private PopupWindow deletePopup;
	/**
	 * Master list of loaded attachments; the four type lists hold the same object references, so
	 * deleteAttach can remove one entry from all of them by equality.
	 */
	private List<BAAttachMsgInfo> allAttachments = new ArrayList<>();
	private List<BAAttachMsgInfo> attachCache =  new ArrayList<>();
	private List<BAAttachMsgInfo> docAttachments = new ArrayList<>();
	private List<BAAttachMsgInfo> picAttachments = new ArrayList<>();
	private List<BAAttachMsgInfo> avAttachments = new ArrayList<>();
	private List<BAAttachMsgInfo> otherAttachments = new ArrayList<>();
	private View allTab, docTab, picTab, avTab, otherTab;
	private RecyclerView recyclerView;
	/**
	 * Display list mixing String day headers and BAAttachMsgInfo entries in screen order; it is
	 * handed to the adapter, and deleteAttach treats adapter positions as indexes into it.
	 */
	List<Object> adapterItems = new ArrayList<>();

	/**
	 * Header of the day group that buildGroupedList is currently filling.
	 */
	String currentDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_attach_self);
		context = this;
		initTitleBar(findViewById(R.id.view_attach_self_title));
		recyclerView = findViewById(R.id.recycler_attach_self);
		// Must run before loadAttachments, which needs the tab holders and recycler
		// bound.
		initTabs();
		loadAttachments();
	}

	private void initTabs() {
		allTab = findViewById(R.id.iv_attach_all);
		docTab = findViewById(R.id.iv_attach_doc);
		picTab = findViewById(R.id.iv_attach_pic);
		avTab = findViewById(R.id.iv_attach_av);
		otherTab = findViewById(R.id.iv_attach_other);

		allTabItem = AttachTitleHolder.bind(allTab);
		docTabItem = AttachTitleHolder.bind(docTab);
		picTabItem = AttachTitleHolder.bind(picTab);
		avTabItem = AttachTitleHolder.bind(avTab);
		otherTabItem = AttachTitleHolder.bind(otherTab);

		allTabItem.title.setText(getResources().getString(R.string.im_attach_all));
		docTabItem.title.setText(getResources().getString(R.string.im_attach_doc));
		picTabItem.title.setText(getResources().getString(R.string.im_attach_pic));
		avTabItem.title.setText(getResources().getString(R.string.im_attach_av));
		otherTabItem.title.setText(getResources().getString(R.string.im_attach_other));


		// Underline visibility is the only record of which tab is selected; onClick reads it to
		// decide whether a tab change is needed.
		hideAllUnderlines();
		allTabItem.underline.setVisibility(View.VISIBLE);
		allTab.setOnClickListener(this);
		docTab.setOnClickListener(this);
		picTab.setOnClickListener(this);
		avTab.setOnClickListener(this);
		otherTab.setOnClickListener(this);
	}
	private void hideAllUnderlines() {
		allTabItem.underline.setVisibility(View.GONE);
		docTabItem.underline.setVisibility(View.GONE);
		picTabItem.underline.setVisibility(View.GONE);
		avTabItem.underline.setVisibility(View.GONE);
		otherTabItem.underline.setVisibility(View.GONE);
	}

	private void loadAttachments() {
		titleName.setText(R.string.im_self_item_files);
		List<BAAttachMsgInfo> arrayList = AttachmentUtils.getAttachments(context);
		// Entries whose sender name is null or empty are dropped before sorting and splitting.
		for (int i = 0;i<arrayList.size();i++) {
			if (!TextUtils.isEmpty(arrayList.get(i).getFromName())) {
				allAttachments.add(arrayList.get(i));
			}
		}

		// Sorting comes before splitting so each type list inherits the time order;
		// buildGroupedList needs each day's entries to be adjacent, or a day would get a second
		// header.
		sortAttachments();
		splitAttachmentsByType();
		buildGroupedList(allAttachments,true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AttachListAdapter(context, adapterItems);
        recyclerView.setAdapter(adapter);
        adapter.setAttachItemListener(this);
	}

	private void sortAttachments() {
		Collections.sort(allAttachments, BAAttachMsgInfo.timeComparator);
	}

	private void showDeletePopup(View parentView, final int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.im_self_attach_popup_delete, null, false);
		TextView btnDelete = contentView.findViewById(R.id.btn_self_attach_popup_delete);
		deletePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		deletePopup.setBackgroundDrawable(new ColorDrawable(0));
		// 设置popUpWindow外侧为可点击
		deletePopup.setOutsideTouchable(true);
		Drawable popupArrow1 = context.getResources().getDrawable(R.drawable.im_popup_file_delete_left);
		Drawable popupArrow3 = context.getResources().getDrawable(R.drawable.im_popup_file_delete_middle_nomal);
		Drawable contentDrawable = context.getResources().getDrawable(R.drawable.im_popup_file_delete_bottom);
		// Worked example: parent width 300, left arrow 20 and middle arrow 30 give x = 150 - 20 -
		// 30 = 100.
		int x = parentView.getWidth() / 2 - popupArrow1.getIntrinsicWidth() - popupArrow3.getIntrinsicWidth();
		// showAsDropDown anchors below the view, so the negated y lifts the popup above it; height
		// 100, bottom 40 and middle 10 give y = 145, an offset of -145.
		int y = parentView.getHeight() + contentDrawable.getIntrinsicHeight() + popupArrow3.getIntrinsicHeight() - 5;
		deletePopup.showAsDropDown(parentView, x, 0-y);
		deletePopup.update();
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is closed first, then a fresh confirm dialog is built for the same
				// position and shown.
				deletePopup.dismiss();
				buildDeleteConfirmDialog(position);
				menuDialog.show(BAAttachSelfActivity.this);
			}
		});
	}

	private void buildDeleteConfirmDialog(final int position) {
		// A new dialog is made on every delete request; the field keeps only the latest one so
		// onStop can dismiss it.
		menuDialog = new PopupMenuDialog(this);
		View view = menuDialog.setContentLayout(R.layout.im_popup_menu_two_select_item);
		TextView title = view.findViewById(R.id.tv_item_1);
		TextView btnConfirm = view.findViewById(R.id.tv_item_2);
		TextView btnCancel = view.findViewById(R.id.tv_cancel_item);
		title.setText(R.string.im_text_delete_attach_confirm);
		// The first row is only a prompt styled as disabled; only the confirm and cancel rows get
		// listeners.
		title.setTextColor(getResources().getColor(R.color.colorPopupItemDisable));
		btnConfirm.setText(R.string.im_text_delete);
		btnConfirm.setTextColor(getResources().getColor(R.color.colorPopupItemConfirm));
		btnCancel.setText(R.string.im_text_cancel);
		btnCancel.setTextColor(getResources().getColor(R.color.colorPopupItemEnable));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuDialog.dismiss();
				deleteAttach(position);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuDialog.dismiss();

			}
		});

	}

	private void deleteAttach(int position) {
		// The cast assumes the long-pressed position holds an attachment entry, not a day header
		// string.
		BAAttachMsgInfo item = (BAAttachMsgInfo) adapter.getItem(position);
		String aID = ((BAAttachMsgInfo) adapter.getItem(position)).getId();
		// The full record is fetched by id. Its local file is removed if present, then the record
		// is saved with status 0 and an emptied path, so the database row itself remains.
		BAAttach attach = BADataHelper.getAttachById(context,aID);
		File localFile = new File(attach.getLocalPath());
		if (localFile.exists()) {
			localFile.delete();
		}
		attach.setStatus(0);
		attach.setLocalPath("");
		BADataHelper.updateAttach(context,attach);
		// remove(int) drops the entry by index; the same object is then removed by equality from
		// the master list and from whichever type list holds it.
		adapterItems.remove(position);
		allAttachments.remove(item);
		docAttachments.remove(item);
		picAttachments.remove(item);
		avAttachments.remove(item);
		otherAttachments.remove(item);
		// The deleted entry's day string is compared with every remaining entry. For [d1, A, B,
		// d2, C], deleting C leaves no d2 entries, so remove(Object) drops the "d2" header by
		// equals; deleting A leaves B, so d1 stays.
		long itemTime = item.getTime(true);
		String itemTitle = DateUtil.formatDate(new Date(itemTime), "yyyy年MM月dd日");
		int itemCount = 0;
		for (int i = 0;i<adapterItems.size();i++) {
			if (adapterItems.get(i) instanceof BAAttachMsgInfo) {
				long deleteAfterItemTime = ((BAAttachMsgInfo)adapterItems.get(i)).getTime(true);
				String deleteTitle = DateUtil.formatDate(new Date(deleteAfterItemTime), "yyyy年MM月dd日");
				if (deleteTitle.equals(itemTitle)) {
					itemCount += 1;
				}
			}
		}
		if (itemCount == 0) {
			adapterItems.remove(itemTitle);
		}
		adapter.setData(adapterItems);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Both windows are dismissed so neither remains shown while the activity is stopped.
		if (deletePopup != null) {
			deletePopup.dismiss();
		}
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	private void splitAttachmentsByType() {
		for (int i = 0;i<allAttachments.size();i++) {
			BAAttachMsgInfo attach = allAttachments.get(i);
			// Checks run in the order document, picture, audio/video, and the first match wins, so
			// each attachment lands in exactly one list; names with no dot or an unlisted
			// extension go to other.
			if (this.isDocument(attach)) {
				docAttachments.add(attach);
			} else if (this.isPicture(attach)) {
				picAttachments.add(attach);
			} else if(this.isAudioVideo(attach)){
				avAttachments.add(attach);
			} else {
				otherAttachments.add(attach);
			}
		}
	}

	/**
	 * 分组列表处理
	 */
	private void buildGroupedList(List<BAAttachMsgInfo> attachments, boolean isReset) {
		// Working on a copy lets the recursion strip placed entries without altering the caller's
		// field list.
		List<BAAttachMsgInfo> dateSelected = new ArrayList<>();
		dateSelected.addAll(attachments);
		// Only top-level calls pass true; recursive calls keep appending to the same adapterItems.
		// An empty input after the clear leaves the display list empty.
		if (isReset) {
			if (adapterItems.size() != 0) adapterItems.clear();
		}
		if (dateSelected.size() == 0)
			return;
		// Trace: A and B on day 1 and C on day 2 give header d1, then A and B; at C the titles
		// differ, so the recursion yields d2 and C, producing [d1, A, B, d2, C].
		long itemTime = dateSelected.get(0).getTime(true);
		currentDate = DateUtil.formatDate(new Date(itemTime),"yyyy年MM月dd日");
		adapterItems.add(currentDate);
		for (int i = 0;i<dateSelected.size();i++) {
			BAAttachMsgInfo item = dateSelected.get(i);
			long itemTimeAfter = item.getTime(true);
			String itemTitle = DateUtil.formatDate(new Date(itemTimeAfter),"yyyy年MM月dd日");
			if (!itemTitle.equals(currentDate)) {
				// removeAll strips every entry already placed, leaving the first unmatched entry
				// at the head for the next header. The header strings never equal entries, and
				// break ends this level once the recursion returns.
				dateSelected.removeAll(adapterItems);
				this.buildGroupedList(dateSelected,false);
				break;
			} else {
				adapterItems.add(item);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_attach_all:
				// The lists change only when this tab is not already selected; clicking the
				// current tab still calls setData with an unchanged list.
				if (allTabItem.underline.getVisibility() == View.GONE) {
					hideAllUnderlines();
					allTabItem.underline.setVisibility(View.VISIBLE);
					buildGroupedList(allAttachments,true);
				}
				break;
			case R.id.iv_attach_doc:
				if (docTabItem.underline.getVisibility() == View.GONE) {
					hideAllUnderlines();
					docTabItem.underline.setVisibility(View.VISIBLE);
					buildGroupedList(docAttachments,true);
				}
				break;
			case R.id.iv_attach_pic:
				if (picTabItem.underline.getVisibility() == View.GONE) {
					hideAllUnderlines();
					picTabItem.underline.setVisibility(View.VISIBLE);
					buildGroupedList(picAttachments,true);
				}
				break;
			case R.id.iv_attach_av:
				if (avTabItem.underline.getVisibility() == View.GONE) {
					hideAllUnderlines();
					avTabItem.underline.setVisibility(View.VISIBLE);
					buildGroupedList(avAttachments,true);
				}
				break;
			case R.id.iv_attach_other:
				if (otherTabItem.underline.getVisibility() == View.GONE) {
					hideAllUnderlines();
					otherTabItem.underline.setVisibility(View.VISIBLE);
					buildGroupedList(otherAttachments,true);
				}
				break;
			default:
				break;
		}
		adapter.setData(adapterItems);
	}


	private boolean isAudioVideo(BAAttachMsgInfo attach) {
		// The extension is taken from the last dot and keeps the dot: "Clip.Final.MP4" becomes
		// ".mp4", so it matches only entries written in that form.
		String name = attach.getName().toLowerCase();
		if (name.contains(".")) {
			String type = name.substring(name.lastIndexOf("."));
			List<String> list = Arrays.asList(AttachmentUtils.VIDEO_EXTENSIONS);
			if (list.contains(type)) {
				return true;
			}
		}
		return false;
	}
	private boolean isDocument(BAAttachMsgInfo attach) {
		String name = attach.getName().toLowerCase();
		if (name.contains(".")) {
			String type = name.substring(name.lastIndexOf("."));
			List<String> list = Arrays.asList(AttachmentUtils.DOC_EXTENSIONS);
			if (list.contains(type)) {
				return true;
			}
		}
		return false;
	}
	private boolean isPicture(BAAttachMsgInfo attach) {
		String name = attach.getName().toLowerCase();
		if (name.contains(".")) {
			String type = name.substring(name.lastIndexOf("."));
			List<String> list = Arrays.asList(AttachmentUtils.IMAGE_EXTENSIONS);
			if (list.contains(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttachItemClick(int position) {
		Intent intent = new Intent(context, BAAttachDetailActivity.class);
		// The cast assumes an attachment entry at this position; the full record is then loaded
		// from the database by id and passed under the "attach" extra.
		String aID = ((BAAttachMsgInfo) adapter.getItem(position)).getId();
		intent.putExtra("attach",BADataHelper.getAttachById(context,aID));
		startActivity(intent);
	}

	@Override
	public void onAttachItemLongClick(View parentView, int position) {
		// The pressed item view serves as the popup's anchor for positioning.
		showDeletePopup(parentView,position);
	}

}
