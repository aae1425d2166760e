/*
 * Confirmation screen for a scan-to-login request. The guid, scname and password extras come from
 * BAScanCodeZxingActivity, and the login button passes all three to BAIMManager.sendRemoteRecord.
 * A receiver registered in onCreate waits for the "com.bellelin.imm.autoLogin" broadcast; when it
 * arrives, it shows a success toast and closes the screen. onDestroy unregisters the receiver.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.util.ToastUtils;

public class BAScanCodeLoginActivity extends BABaseActivity {

    String guid;
    String scname;
    String password;

    private Button loginButton;

    private Button cancelButton;


    /**
     * Guards registerLoginReceiver so that the receiver is registered only once.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registers only this one action.
            if (intent.getAction().equals("com.bellelin.imm.autoLogin")) {
                ToastUtils.showToastRes(R.string.success);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_scancodetest);
        guid = getIntent().getStringExtra("guid");
        scname = getIntent().getStringExtra("scname");
        password = getIntent().getStringExtra("password");
        initTitleBar(findViewById(R.id.view_scan_code_test));
        titleName.setText(R.string.im_scan_code_login);
        loginButton = (Button) findViewById(R.id.bt_scan_code_test_login);
        cancelButton = (Button) findViewById(R.id.bt_scan_code_test_cancle);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves the same as pressing the back key.
                onBackPressed();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen stays open after the request is sent and closes only when the
                // autoLogin broadcast arrives.
                BAIMManager.getInstance().sendRemoteRecord(guid, scname, password);
            }
        });
        registerLoginReceiver();
    }

    private void registerLoginReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.autoLogin");
        registerReceiver(loginReceiver, intentFilter);
        // Set only after a successful registerReceiver call, so unregisterLoginReceiver acts only
        // when a registration happened.
        receiverRegistered = true;
    }

    private void unregisterLoginReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy.
        unregisterLoginReceiver();
    }
}
