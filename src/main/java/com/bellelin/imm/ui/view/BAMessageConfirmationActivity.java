/*
 * Runs a verification-code login screen: the user asks for an SMS code for the shown phone number,
 * then submits the code to log in. Requests and login go through BAIMManager, and their outcomes
 * arrive as broadcasts to codeReceiver, which is registered in onResume and removed in onStop. A
 * successful code request starts a once-per-second countdown on mHandle that keeps the timer
 * button disabled until it ends. Submitting stores "phone_code" as the config extra, logs in with
 * the saved account and password, then opens the main screen and finishes.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.BAClearTextView;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码登录界面
 */
public class BAMessageConfirmationActivity extends AppCompatActivity {
    /**
     * Intent extra holding the phone number to prefill.
     */
    public final static String KEY_MOBILE = "mobile";
    /**
     * INTERVAL_TIME and TIMER are in milliseconds, so the countdown covers 60000 / 1000 = 60
     * one-second steps.
     */
    public final static int INTERVAL_TIME = 1000;
    public final static int TIMER = 60 * 1000;
    // title相关
    protected TextView titleView, subTitleView, backView, leftFunView, rightFunView1, rightFunView2;

    @BindView(R.id.mc_phone)
    TextView phoneNumber;
    @BindView(R.id.mc_code)
    BAClearTextView code;
    @BindView(R.id.mc_timer)
    Button timerBtn;
    @BindView(R.id.btn_sure)
    Button sureBtn;

    /**
     * Milliseconds elapsed in the countdown, reset to INTERVAL_TIME each time a code is sent.
     */
    private int iCurrentTime = INTERVAL_TIME;
    private Handler mHandle = new Handler();
    private LoadingDialog loginDialog;

    // 倒计时task
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // Reaching TIMER ends the countdown without reposting and re-enables the button.
            // Otherwise the task reposts itself, shows the seconds left and advances. At 59000 it
            // shows (60000 - 59000) / 1000 = 1 and moves to 60000, so the next tick ends it.
            if (iCurrentTime == TIMER) {
                timerBtn.setBackgroundColor(getResources().getColor(R.color.colorTimerBackground));
                timerBtn.setText(getResources().getString(R.string.im_get_code));
                timerBtn.setEnabled(true);
            } else {
                mHandle.postDelayed(run, INTERVAL_TIME);
                timerBtn.setText(getResources().getString(R.string.im_resend_code) + "(" + (TIMER - iCurrentTime) / INTERVAL_TIME + ")");
                iCurrentTime += INTERVAL_TIME;
            }
        }
    };

    //获取验证码接收器
    private BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success starts the countdown from its first step and shows 59 seconds left. The
            // button stays disabled from the click until the countdown ends.
            if (action.equals("com.bellelin.imm.getMessageCodeOK")) {
                ToastUtils.showToast("验证码发送成功");
                iCurrentTime = INTERVAL_TIME;
                mHandle.postDelayed(run, INTERVAL_TIME);
                timerBtn.setBackgroundColor(getResources().getColor(R.color.colorTimerBackgroundEnabled));
                timerBtn.setText(getResources().getString(R.string.im_resend_code) + "(" + (TIMER - iCurrentTime) / INTERVAL_TIME + ")");
            } else if (action.equals("com.bellelin.imm.getMessageCodeFailed")) {
                // On a failed request the button is re-enabled at once, with no countdown.
                ToastUtils.showToast("验证码发送失败");
                timerBtn.setEnabled(true);
            } else if (action.equals("com.bellelin.imm.loginFailed")) {
                // Only a wrong password, an invalid account or a failed verification clear the
                // stored phone_code extra and close the loading dialog. Other codes are ignored
                // here.
                int errorCode = intent.getIntExtra("errorCode", BALoginInfo.DEFAULT_ERROR);
                if (isLoginError(errorCode)) {
                    ImConfig.getInstance().setExtra("");
                    if (loginDialog != null) {
                        loginDialog.dismissLoading();
                    }
                    ToastUtils.showToastRes(R.string.im_msg_code_error);
                }
            }
        }
    };

    //是否已经注册获取验证码的接收器
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar colouring is applied before super.onCreate, and only on API levels above 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_message_confirmation);
        ButterKnife.bind(this);

        initTitleBar(findViewById(R.id.mc_title_view));

        String mobile = getIntent().getStringExtra(KEY_MOBILE);
        if (!android.text.TextUtils.isEmpty(mobile)) {
            phoneNumber.setText(mobile);
        }

        // Clears the default back label set by initTitleBar, leaving only the arrow icon.
        backView.setText("");
        titleView.setText(R.string.im_message_confirmation);

    }

    /**
     * Looks up the title bar views by ID inside the given layout and makes the back label call
     * onBackPressed. A null layout leaves every title field null.
     */
    protected void initTitleBar(View titleView) {
        if (titleView == null) {
            return;
        }
        this.titleView = (TextView) titleView.findViewById(R.id.tv_title_name);
        subTitleView = (TextView) titleView.findViewById(R.id.tv_title_sub_name);
        backView = (TextView) titleView.findViewById(R.id.tv_title_back);
        leftFunView = (TextView) titleView.findViewById(R.id.tv_title_left_fun);
        rightFunView1 = (TextView) titleView.findViewById(R.id.tv_title_right_fun1);
        rightFunView2 = (TextView) titleView.findViewById(R.id.tv_title_right_fun2);

        // 添加默认返回事件
        backView.setText(R.string.im_titlebar_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setCompoundDrawables(AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left), null, null, null);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Both buttons land here through the binding's debounced listeners, and the view ID picks the
     * action.
     */
    @OnClick({R.id.btn_sure, R.id.mc_timer})
    public void onClick(View view) {

        switch (view.getId()) {
            //获取验证码
            case R.id.mc_timer:
                String phonestr = phoneNumber.getText().toString();
                // Rejects a number that matches this character class, is empty, or has fewer than
                // 7 characters. A valid request only disables the button, and the countdown starts
                // when the success broadcast arrives.
                Pattern p = Pattern.compile("[a-zA-z]");
                Matcher m = p.matcher(phonestr);
                if (m.find() ||android.text.TextUtils.isEmpty(phonestr) || phonestr.length() < 7) {
                    ToastUtils.showToastRes(R.string.im_text_error_phone);
                } else {
                    if ((TextUtils.isEmpty(phoneNumber.getText().toString()))) {
                        ToastUtils.showToastRes(R.string.im_enter_phone_number);
                    } else {
                        BAIMManager.getInstance().getMessageCode(phoneNumber.getText().toString(), ImConfig.getInstance().getDomain());
                        timerBtn.setEnabled(false);
                    }
                }
                break;
            //登录
            case R.id.btn_sure:
                if (TextUtils.isEmpty(code.getText().toString())) {
                    ToastUtils.showToastRes(R.string.im_enter_code);
                } else {
                    // Joins phone and code with an underscore, so phone 5551234 and code 42 give
                    // "5551234_42". login then reads this back through ImConfig.
                    String extra = phoneNumber.getText().toString() + "_" + code.getText().toString();
                    ImConfig.getInstance().setExtra(extra);
                    login();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCodeReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with registration in onResume. The flag keeps unregisterReceiver from being
        // called on a receiver that is not registered, which would throw. The countdown keeps
        // ticking and is cancelled only in onDestroy.
        unregisterCodeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandle.removeCallbacks(run);
    }

    private void registerCodeReceiver() {
        // The flag stops a second registration when onResume runs again without an onStop in
        // between.
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.getMessageCodeOK");
        intentFilter.addAction("com.bellelin.imm.loginFailed");
        intentFilter.addAction("com.bellelin.imm.getMessageCodeFailed");
        registerReceiver(codeReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void unregisterCodeReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(codeReceiver);
            receiverRegistered = false;
        }
    }

    private void login() {
        // Account and password come from ImConfig, not from this screen. If either is empty, login
        // stops before saving or showing the dialog.
        String account = ImConfig.getInstance().getAccount();
        String password = ImConfig.getInstance().getPassword();

        if (TextUtils.isEmpty(account)
                || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getString(R.string.im_account_pwd_not_null));
            return;
        }

        // The config, including the extra just set, is saved before the login attempt.
        ImConfig.getInstance().saveToPrefs();

        loginDialog = new LoadingDialog(BAMessageConfirmationActivity.this);
        loginDialog.showLoading();
        if (BAIMManager.getInstance().isLoggedIn()) {
            goToMainActivity();
        } else {
            // A status of -1 goes straight to the main screen. Any other status leaves the dialog
            // showing, and here only a loginFailed broadcast with a matching error closes it.
            int status = BAIMManager.getInstance().login(BALoginActivity.getLoginParams(this));
            if (status == -1) {
                goToMainActivity();
            }
        }
    }

    private void goToMainActivity() {
        // Stores the phone_code string under "sms" in the package-named preferences and sets it
        // again as the config extra.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (preferences != null) {
            String phone = phoneNumber.getText().toString() + "_" + code.getText().toString();
            ImConfig.getInstance().setExtra(phone);
            preferences.edit().putString("sms", phone).apply();
        }
        if (null != loginDialog) {
            loginDialog.dismissLoading();
        }

        Intent intent = new Intent(this, BAMainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the main screen in a fresh task, removing this
        // screen and everything beneath it from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFirstLogin", false);
        startActivity(intent);
        finish();
    }

    private boolean isLoginError(int errorCode) {
        // True for the three login errors that mean the entered credentials were rejected.
        return (errorCode == BALoginInfo.ERROR_WRONG_PASSWORD) || (errorCode == BALoginInfo.ERROR_INVALID_ACCOUNT) || (errorCode == BALoginInfo.ERROR_VERIFY_FAILED);
    }
}
