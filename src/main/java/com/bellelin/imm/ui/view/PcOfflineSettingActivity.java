/*
 * Lets the user choose whether the phone gets notifications while a PC client is online, and log
 * the PC out. The switch starts from SettingsStore's notify setting and each toggle goes through
 * BAIMManager.setOnlineStatus, which is undone on a non-zero result. A receiver, registered in
 * onCreate and removed in onDestroy, closes the screen when an OnlineChange broadcast reports the
 * PC offline and mirrors offlinePushChange broadcasts onto the switch. The logout entry opens a
 * bottom menu whose confirm item is handled by handleExitPcResult.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.util.ToastUtils;

/**
 *@className：PcOfflineSettingActivity
 *@description：pc在线开关设置
 */
public class PcOfflineSettingActivity extends BABaseActivity {

    TextView closeView, pushDirView, logoutPcView;
    Switch pushSwitch;
    BroadcastReceiver onlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.OnlineChange".equals(intent.getAction())) {
                // A missing extra defaults to false, so an OnlineChange broadcast without
                // isPcOnline also closes the screen.
                boolean isonline = intent.getBooleanExtra("isPcOnline", false);
                if (!isonline) {
                    ToastUtils.showToast(getString(R.string.im_pc_offline));
                    finish();
                }
            } else if ("com.bellelin.imm.offlinePushChange".equals(intent.getAction())) {
                boolean isOfflinePush = intent.getBooleanExtra("isOfflinePush", false);
                // A change of checked state here fires the switch listener, which calls
                // setOnlineStatus and updates the hint text; an unchanged state fires nothing.
                pushSwitch.setChecked(isOfflinePush);
            }
        }
    };
    /**
     * Guards both register and unregister so each runs only in the matching state.
     */
    private boolean receiverRegistered=false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_offline_setting);
        setStatusBarColor(getResources().getColor(R.color.bg_color));
        closeView = findViewById(R.id.tv_close);
        pushSwitch = findViewById(R.id.swch_is_offline_push);
        logoutPcView = findViewById(R.id.tv_logout_pc);
        pushDirView = findViewById(R.id.tv_push_dir);
        setupViews();
        registerOnlineReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterOnlineReceiver();
    }

    private void setupViews() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PcOfflineSettingActivity.this.finish();
                // Called right after finish to replace the default exit transition with a slide
                // toward the bottom.
                overridePendingTransition(0, R.anim.slide_out_to_bottom);

            }
        });
        logoutPcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitPcDialog();
            }
        });
        // The initial state is applied before the listener is attached, so opening the screen does
        // not call setOnlineStatus.
        pushSwitch.setChecked(SettingsStore.getInstance().getNotifyEnabled());
        if (SettingsStore.getInstance().getNotifyEnabled()) {
            pushDirView.setText(getString(R.string.im_pc_online_phone_notifications));
        } else {
            pushDirView.setText(getString(R.string.im_pc_online_phone_not_notifications));
        }
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A non-zero result means failure. The switch is turned back with this listener
                // detached, and the hint text keeps the previous state.
                int ret = BAIMManager.getInstance().setOnlineStatus(isChecked);
                if (ret != 0) {
                    // Detaching first keeps the revert from re-entering this listener and calling
                    // setOnlineStatus with the old value.
                    buttonView.setOnCheckedChangeListener(null);
                    pushSwitch.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    ToastUtils.showToast(getString(R.string.fail));
                    return;
                }
                if (isChecked) {
                    pushDirView.setText(getString(R.string.im_pc_online_phone_notifications));
                } else {
                    pushDirView.setText(getString(R.string.im_pc_online_phone_not_notifications));
                }
            }
        });
    }

    private void registerOnlineReceiver() {
        if(receiverRegistered){
            return;
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.bellelin.imm.OnlineChange");
        intent.addAction("com.bellelin.imm.offlinePushChange");
        registerReceiver(onlineReceiver, intent);
        receiverRegistered=true;
    }

    private void unregisterOnlineReceiver() {
        if(!receiverRegistered){
            return;
        }
        unregisterReceiver(onlineReceiver);
    }

    private void showExitPcDialog() {
        BottomMenuDialog dialogHint = new BottomMenuDialog(this);
        // Items are indexed in the order added: 0 is the exit label and 1 is the confirm entry;
        // the listener receives the tapped index.
        dialogHint.setConfirmColor(R.color.colorPopupItemEnable).addItem(getString(R.string.im_exit_pc), R.color.colorPopupItemDisable, true).addItem(getString(R.string.im_text_ensure), R.color.colorPopupItemConfirm).setOnItemClickListener(
                (which) -> handleExitPcResult(which));
        dialogHint.show();

    }

    private static void handleExitPcResult(int which) {
        // Only index 1, the confirm entry, calls into BAIMManager; any other index does nothing.
        if (which == 1) {
            BAIMManager.getInstance().getTotalCount();
        }
    }
}
