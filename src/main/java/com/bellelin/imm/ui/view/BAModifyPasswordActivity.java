/*
 * Screen for changing the login password. A press on the title button hides the keyboard, runs the
 * three fields through a fixed chain of checks, and calls the IM manager's changePassword. The
 * only return code handled is -4, which shows a not-logged-in toast. A rejected old password is
 * reported later by a broadcast, which this screen registers for in onCreate and releases in
 * onDestroy.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAClearTextView;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

public class BAModifyPasswordActivity extends BABaseActivity {
    @BindView(R.id.act_old_password)
    BAClearTextView actOldPassword;
    @BindView(R.id.act_new_password)
    BAClearTextView actNewPassword;
    @BindView(R.id.act_confirm_password)
    BAClearTextView actConfirmPassword;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bellelin.imm.onPwdChangeFailed")) {
                ToastUtils.showToastRes(R.string.im_old_pwd_check_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_modify_pwd);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_modify_pwd_title));

        titleName.setText(R.string.im_text_modify_password);
        titleRightFun1.setText(R.string.im_text_ensure);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }
                hideSoftInput();
                String oldPassword = actOldPassword.getText().toString();
                String newPassword = actNewPassword.getText().toString();
                String confirmPassword = actConfirmPassword.getText().toString();
                // Only the new password is trimmed, and only for this test, so " a " passes and is
                // sent with its spaces.
                if (TextUtils.isEmpty(newPassword.trim())) {
                    ToastUtils.showToastRes(R.string.im_new_pwd_not_empty);
                    return;
                }
                // Checks run in this order and stop at the first failure. For example, an empty
                // old and empty new password show the empty message, not the same-as-old one.
                if (oldPassword.equals(newPassword)) {
                    ToastUtils.showToastRes(R.string.im_newpwd_same_oldpwd);
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    ToastUtils.showToastRes(R.string.im_confirm_pwd_not_right);
                    return;
                }
                if (containsChinese(newPassword)) {
                    ToastUtils.showToastRes(R.string.im_password_not_contain_chinese);
                    return;
                }
                // The limit is 20 UTF-16 chars, and the only lower bound is the non-blank check
                // above.
                if (newPassword.length() > 20) {
                    ToastUtils.showToastRes(R.string.im_password_length_limited);
                    return;
                }
                int res = BAIMManager.getInstance().changePassword(oldPassword, newPassword);
                if (res == -4) {
                    ToastUtils.showToastRes(R.string.im_user_not_login);
                    return;
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.onPwdChangeFailed");
        registerReceiver(receiver, filter);
    }

    /**
     * Tests each suffix of the text with startsWithChinese, so a match at any position returns
     * true. A string of length n makes up to n substring calls, and an empty string returns false.
     */
    private static boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (AppUtils.startsWithChinese(text.substring(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
