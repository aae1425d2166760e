/*
 * Assigns the setting screen's scan icon, three text fields and two row layouts from the inflated
 * view into the activity's fields. unbind nulls them all again. Every id must be present in the
 * source view, or construction throws.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAClearTextView;

public class BALoginSettingActivity_ViewBinding implements Unbinder {
	
	private BALoginSettingActivity target;

	/**
	 * Each lookup checks both that the id exists and that the view is of the given class.
	 */
	public BALoginSettingActivity_ViewBinding(BALoginSettingActivity target, View source) {
		this.target = target;
		
		target.ivScan = Utils.findRequiredViewAsType(source, R.id.iv_scan, "field 'ivScan'", ImageView.class);
		target.actSsid = Utils.findRequiredViewAsType(source, R.id.act_ssid, "field 'actSsid'", BAClearTextView.class);
		target.actAddress = Utils.findRequiredViewAsType(source, R.id.act_address, "field 'actAddress'", BAClearTextView.class);
		target.llAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'llAddress'", RelativeLayout.class);
		target.actPort = Utils.findRequiredViewAsType(source, R.id.act_port, "field 'actPort'", BAClearTextView.class);
		target.llPort = Utils.findRequiredViewAsType(source, R.id.ll_port, "field 'llPort'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		BALoginSettingActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target first makes any second unbind hit the exception above.
		this.target = null;
		
		target.ivScan = null;
		target.actSsid = null;
		target.actAddress = null;
		target.llAddress = null;
		target.actPort = null;
		target.llPort = null;
	}
}
