/*
 * Screen where the user edits the domain, server address and port, then saves them to ImConfig and
 * closes. On creation it fills the fields from ImConfig, hides address and port on private-cloud
 * builds, and chains keyboard actions from one field to the next. The save button and the keyboard
 * Done action on the port field both run saveSettings. The scan icon asks for camera permission,
 * then opens the scanner with request code 20, and onActivityResult copies a "domain#address#port"
 * result into the three fields.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.BAClearTextView;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class BALoginSettingActivity extends AppCompatActivity {
	protected TextView titleName;
	protected TextView titleSubName;
	protected TextView titleBack;
	protected TextView titleLeftFun;
	protected TextView titleRightFun1;
	protected TextView titleRightFun2;
	
	@BindView(R.id.iv_scan)
	ImageView ivScan;
	@BindView(R.id.act_ssid)
	BAClearTextView actSsid;
	@BindView(R.id.act_address)
	BAClearTextView actAddress;
	@BindView(R.id.ll_address)
	RelativeLayout llAddress;
	@BindView(R.id.act_port)
	BAClearTextView actPort;
	@BindView(R.id.ll_port)
	RelativeLayout llPort;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Colours the status bar only above Lollipop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.im_activity_login_setting);
		ZXingLibrary.initDisplayOpinion(this);
		
		// Title-bar fields are set here, before titleName and titleRightFun1 are used below.
		initTitleBar(findViewById(R.id.view_title_bar));
		this.titleName.setText(R.string.im_btn_network_settings);
		
		// Binds the @BindView fields, so these views cannot be used before this call.
		ButterKnife.bind(this);
		// On private-cloud builds the address and port rows are hidden, but their stored values
		// are still loaded and saved.
		if (getResources().getBoolean(R.bool.im_running_on_private_cloud)) {
			llAddress.setVisibility(View.GONE);
			llPort.setVisibility(View.GONE);
		}
		this.titleRightFun1.setText(R.string.im_text_save);
		this.titleRightFun1.setVisibility(View.VISIBLE);
		
		this.actSsid.setText(ImConfig.getInstance().getDomain());
		this.actAddress.setText(ImConfig.getInstance().getAddress());
		// Places the cursor at the end of each prefilled text.
		actSsid.setSelection(actSsid.getText().length());
		actAddress.setSelection(actAddress.getText().length());
		
		int port = ImConfig.getInstance().getPort();
		// A stored port of 0 counts as unset and is shown as an empty field rather than "0".
		if (port == 0) {
			this.actPort.setText("");
		} else {
			this.actPort.setText(String.valueOf(port));
		}
		actPort.setSelection(actPort.getText().length());
		
		this.actSsid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					actAddress.requestFocus();
					actAddress.setSelection(actAddress.getText().toString().length());
				}
				// Returning false leaves the key event to the default editor handling.
				return false;
			}
		});
		
		this.actAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					actPort.requestFocus();
					actPort.setSelection(actPort.getText().toString().length());
				}
				return false;
			}
		});
		
		this.actPort.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveSettings();
				}
				return false;
			}
		});
		
		this.titleRightFun1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewClickFilter drops a repeat click on the same view that comes too soon, so
				// the settings are not saved twice.
				if (ViewClickFilter.isFastClick(v)) {
					return;
				}
				saveSettings();
			}
		});
		
		ivScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewClickFilter.isFastClick(v)) {
					return;
				}
				// Request code 100 belongs to the permission request. The scan request itself uses
				// 20.
				PermissionUtil.requestPermission(BALoginSettingActivity.this,
						Manifest.permission.CAMERA,
						getString(R.string.im_text_take_photo),
						100,
						new PermissionUtil.PermissionCallback() {
							@Override
							public void onGranted() {
								Intent intent = new Intent(BALoginSettingActivity.this, BAScanCodeZxingActivity.class);
								intent.putExtra("type", 3);
								// Code 20 must match the case in onActivityResult.
								startActivityForResult(intent, 20);
							}
						});
			}
		});
	}

	/**
	 * Looks up the shared title-bar views and wires the back arrow. A null titleBar leaves every
	 * title field unset.
	 */
	protected void initTitleBar(View titleBar) {
		if (titleBar == null) {
			return;
		}
		
		this.titleName = (TextView) titleBar.findViewById(R.id.tv_title_name);
		this.titleSubName = (TextView) titleBar.findViewById(R.id.tv_title_sub_name);
		this.titleBack = (TextView) titleBar.findViewById(R.id.tv_title_back);
		this.titleLeftFun = (TextView) titleBar.findViewById(R.id.tv_title_left_fun);
		this.titleRightFun1 = (TextView) titleBar.findViewById(R.id.tv_title_right_fun1);
		this.titleRightFun2 = (TextView) titleBar.findViewById(R.id.tv_title_right_fun2);
		
		this.titleBack.setText(R.string.im_titlebar_left_back);
		this.titleBack.setVisibility(View.VISIBLE);
		this.titleBack.setCompoundDrawables(AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left), null, null, null);
		this.titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BALoginSettingActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Checks the fields in order (domain, address, port) and stops at the first empty one with its
	 * own toast. The port must parse as an integer in 1..65535: "8080" is saved as 8080, "0" and
	 * "70000" fail the range check, and "abc" fails parsing. Both failures show the illegal-port
	 * toast.
	 */
	private void saveSettings() {
		String ssid = this.actSsid.getText().toString();
		String address = this.actAddress.getText().toString();
		String port = this.actPort.getText().toString();
		
		if (TextUtils.isEmpty(ssid)) {
			ToastUtils.showToastRes(R.string.im_domain_name_not_empty);
			return;
		}
		if (TextUtils.isEmpty(address)) {
			ToastUtils.showToastRes(R.string.im_server_address_not_empty);
			return;
		}
		if (TextUtils.isEmpty(port)) {
			ToastUtils.showToastRes(R.string.im_server_port_not_empty);
			return;
		}
		
		int p = 0;
		try {
			if (!TextUtils.isEmpty(port)) {
				p = Integer.valueOf(port);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ToastUtils.showToastRes(R.string.im_Illegal_port_number);
			return;
		}
		if (p <= 0 || p > 65535) {
			ToastUtils.showToastRes(R.string.im_Illegal_port_number);
			return;
		}
		
		// All three values are set before saveToPrefs writes them. The screen closes only after a
		// successful save.
		ImConfig.getInstance().setDomain(ssid);
		ImConfig.getInstance().setAddress(address);
		ImConfig.getInstance().setPort(p);
		ImConfig.getInstance().saveToPrefs();
		
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed scan is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 20:
					try {
						// scanned code is expected as "domain#address#port"
						String[] arr = data.getStringExtra("result").split("#");
						// split drops trailing empty strings, so "a#b#c" fills all three fields,
						// while "a#b#" (length 2) or "a#b#c#d" (length 4) shows the invalid-code
						// toast. The port is not checked here: saveSettings validates it on save.
						if (arr.length == 3) {
							actSsid.setText(arr[0]);
							actAddress.setText(arr[1]);
							actPort.setText(arr[2]);
						} else {
							ToastUtils.showToast(getString(R.string.invalidQrCode));
						}
					} catch (Exception e) {
						ToastUtils.showToast(getString(R.string.invalidQrCode));
					}
					break;
			}
		}
	}
}
