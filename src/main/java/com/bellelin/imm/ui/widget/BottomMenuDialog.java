/*
 * Builds a bottom sheet that lists text menu entries in a RecyclerView above a separate cancel
 * row. Callers chain addItem calls, set an item listener and then call show, which refreshes the
 * adapter and applies the cancel colour. Tapping an entry reports its position and closes the
 * sheet unless the entry was added with keepOpen. Tapping cancel runs cancelListener first and
 * then closes. Closing through the overridden dismiss notifies dismissListener before the sheet
 * goes away.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bellelin.imm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹框
 */
public class BottomMenuDialog extends BottomSheetDialog {
	private Context context;

	private CancelListener cancelListener;

	private LinearLayout cancelLayout;

	private TextView cancelItemText;

	private RecyclerView menuList;

	/**
	 * Backing list shared with the adapter; addItem appends here, and show notifies the adapter,
	 * so add entries before calling show.
	 */
	private List<MenuItem2> items;

	private MenuAdapter adapter;

	private DismissListener dismissListener;

	/**
	 * Holds a resolved colour value rather than a resource id, and is applied to the cancel text
	 * on each show.
	 */
	private int confirmColor;

	public interface OnItemClickListener {
		void onClick(int position);
	}

	private OnItemClickListener itemClickListener;

	public BottomMenuDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews(){
		View rootView = View.inflate(context, R.layout.im_bottom_menu_dialog, null);
		setContentView(rootView);
		//findViewById 要放在setContentView后面
		View view =  findViewById(R.id.design_bottom_sheet);
		// The sheet container is made transparent so it draws no background of its own behind the
		// inflated layout.
		view.setBackgroundColor(Color.TRANSPARENT);
		setCanceledOnTouchOutside(true);
		// Deferred with post so the behavior is looked up on the sheet after this setup returns;
		// setHideable(false) keeps the sheet from being dragged down to hidden.
		rootView.post(() -> disableHideable());
		confirmColor = context.getResources().getColor(R.color.colorPopupItemConfirm);
		menuList = rootView.findViewById(R.id.recyclerView);
		cancelItemText = rootView.findViewById(R.id.tv_cancel_item);
		cancelLayout = rootView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(v -> onCancelClick(v));
		initList();
	}

	private void disableHideable() {
		BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet)).setHideable(false);
	}

	public interface CancelListener {
		void onCancel();
	}

	private void onCancelClick(View v) {
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
		dismiss();
	}

	private void initList() {
		items = new ArrayList<>();
		menuList.setLayoutManager(new LinearLayoutManager(context));
		adapter = new MenuAdapter(items);
		// Adds the divider only when the list has no decoration yet, so it is never added twice.
		if (menuList.getItemDecorationCount() <= 0) {
			DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(context, DividerItemDecoration.VERTICAL);
			menuList.addItemDecoration(itemDecoration);
		}
		menuList.setAdapter(adapter);
	}

	class MenuAdapter extends RecyclerView.Adapter {
		private List<MenuItem2> items;

		public MenuAdapter(List<MenuItem2> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindItem((MenuViewHolder) viewHolder, position);
		}

		public void bindItem(MenuViewHolder holder, final int position) {
			holder.textView.setText(items.get(position).getText());
			// color holds a colour resource id, which is resolved on every bind.
			holder.textView.setTextColor(context.getResources().getColor(items.get(position).getColor()));
			if (items.get(position).keepOpen) {
				holder.textView.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the holder's current layout position rather than the bound one, so the
					// reported index tracks shifts in the list. The listener is called directly,
					// so setOnItemClickListener must be called before any entry can be tapped.
					itemClickListener.onClick(holder.getLayoutPosition());
					if (!items.get(holder.getLayoutPosition()).keepOpen) {
						dismiss();
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public MenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_pop_menu_text, parent, false);
			return new MenuViewHolder(itemView);
		}

		public class MenuViewHolder extends RecyclerView.ViewHolder {

			public final TextView textView;

			public MenuViewHolder(View itemView) {
				super(itemView);
				textView = (TextView) itemView.findViewById(R.id.tv_item);
			}
		}
	}

	class MenuItem2 {
		String text;

		int color;

		boolean keepOpen;

		public MenuItem2(String text, int color, boolean keepOpen) {
			this.text = text;
			this.color = color;
			this.keepOpen = keepOpen;
		}

		public String getText() {
			return text;
		}

		public int getColor() {
			return color;
		}
	}

	/**
	 * 添加菜单
	 */
	public BottomMenuDialog addItem(String item, int color, boolean keepOpen) {
		// Returns this so calls can be chained, e.g. addItem(...).addItem(...).show().
		if (items != null) {
			items.add(new MenuItem2(item, color, keepOpen));
		}
		return this;
	}

	/**
	 * Same as the three-argument form with keepOpen false, so tapping the entry closes the sheet.
	 */
	public BottomMenuDialog addItem(String item, int color) {
		if (items != null) {
			items.add(new MenuItem2(item, color, false));
		}
		return this;
	}

	public BottomMenuDialog setConfirmColor(int color) {
		// Takes a colour resource id and resolves it now; the result reaches the cancel text at
		// the next show.
		confirmColor = context.getResources().getColor(color);
		return this;
	}

	@Override
	public void show() {
		// Refreshes the list so entries added since construction are drawn, then colours the
		// cancel text before the sheet appears.
		adapter.notifyDataSetChanged();
		cancelItemText.setTextColor(confirmColor);
		super.show();
	}

	@Override
	public void dismiss() {
		// dismissListener runs before the sheet closes; item taps without keepOpen and the cancel
		// row both arrive here.
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		super.dismiss();
	}

	public BottomMenuDialog setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
		return this;
	}

	public interface DismissListener {
		void onDismiss();
	}

}
