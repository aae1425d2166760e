/*
 * Binds the login screen's photo, account and password views into the activity's fields, and
 * forwards clicks on the login button and the network-setting text to the activity's single
 * onClick. The source view must contain every one of these ids, or the Utils lookups throw. unbind
 * reverses all of it and may run only once per binding.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAClearTextView;

public class BALoginActivity_ViewBinding implements Unbinder {
	
	private BALoginActivity target;
	
	/**
	 * Kept only so unbind can detach their click listeners and drop the references.
	 */
	private View loginButton;
	private View networkSettingView;

	public BALoginActivity_ViewBinding(final BALoginActivity target, View source) {
		this.target = target;
		
		target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
		target.actAccount = Utils.findRequiredViewAsType(source, R.id.act_account, "field 'actAccount'", BAClearTextView.class);
		target.actPassword = Utils.findRequiredViewAsType(source, R.id.act_password, "field 'actPassword'", BAClearTextView.class);
		
		loginButton = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
		// The debouncing listener filters rapid repeat clicks before calling doClick, so onClick
		// is not run twice for one double tap.
		loginButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
		networkSettingView = Utils.findRequiredView(source, R.id.tv_network_setting, "method 'onClick'");
		networkSettingView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
		
	}

	@Override
	public void unbind() {
		BALoginActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target before the other fields means a second unbind call fails at the check
		// above, not partway through.
		this.target = null;
		
		target.ivPhoto = null;
		target.actAccount = null;
		target.actPassword = null;
		
		loginButton.setOnClickListener(null);
		loginButton = null;
		
		networkSettingView.setOnClickListener(null);
		networkSettingView = null;
	}
}
