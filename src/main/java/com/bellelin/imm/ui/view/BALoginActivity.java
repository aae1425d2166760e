/*
 * Login screen that keeps the account and password in ImConfig, starts an SDK login and reacts to
 * its result broadcasts. Credentials are saved when a field loses focus, on pause and before each
 * attempt, and refilled on every resume. attemptLogin checks the server settings and input, shows
 * a loading dialog, then either opens the main screen at once or waits. On loginOKII it runs
 * onLoginOK; on loginFailed it shows an error or moves to message confirmation. On getPhoneAndCode
 * it stores the phone and code as the login extra and retries. The loggedIn flag makes the success
 * path run only once.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.config.LoginDataManager;
import com.bellelin.imm.ui.widget.BAClearTextView;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.ToastUtils;

public class BALoginActivity extends AppCompatActivity implements View.OnClickListener
{
    @BindView(R.id.act_account)
    BAClearTextView actAccount;

    @BindView(R.id.act_password)
    BAClearTextView actPassword;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;

    /**
     * Static, so it keeps its value across instances; while it is set from the "isExtOpen" extra,
     * each onResume starts a login without a tap.
     */
    public static boolean isExtOpen = false;//ext是否登录

    private LoadingDialog loadingDialog;

    /**
     * Set in goToMain; once it is true, later loginOKII broadcasts are ignored, so onLoginOK
     * cannot run twice.
     */
    private boolean loggedIn;

    /**
     * 登陆结果相应广播
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.i("hhhhh", "LoginActivity onReceive: " + action);
            if ("com.bellelin.imm.loginOKII".equals(action))
            {
                // This also covers attemptLogin opening the main screen before the broadcast
                // arrives.
                if (loggedIn)
                { // 已经执行过登录成功操作
                    return;
                }
                // onLoginOK runs before the application's reset and init calls that follow it.
                onLoginOK();
                ((IMApplication)getApplication()).resetRENMELIO();
                ((IMApplication)getApplication()).initRENMELIO();
            }
            else if ("com.bellelin.imm.loginFailed".equals(action))
            {
                if (loadingDialog != null)
                {
                    loadingDialog.dismissLoading();
                }
                // Clears the in-memory login extra after a failure.
                ImConfig.getInstance().setExtra("");
                int errorCode = intent.getIntExtra("errorCode",
                        BALoginInfo.IM_ERROR_USER_NAME_PASSWORD);
                // The two sets differ only in PWD_IS_EXPIRED: an expired password goes straight to
                // the confirmation screen, while the four binding codes show the code error toast
                // first.
                boolean isRequestMsg = (errorCode == BALoginInfo.PWD_IS_EXPIRED || errorCode == BALoginInfo.NEED_AUTH_BINIMOBILE || errorCode == BALoginInfo.BINDIMOBILE_NOTEXIST || errorCode == BALoginInfo.BINDIMOBILE_MORETHISONE_RELATED || errorCode == BALoginInfo.BINDIMOBILE_ISRELATED);
                boolean isCodeError = (errorCode == BALoginInfo.NEED_AUTH_BINIMOBILE || errorCode == BALoginInfo.BINDIMOBILE_NOTEXIST || errorCode == BALoginInfo.BINDIMOBILE_MORETHISONE_RELATED || errorCode == BALoginInfo.BINDIMOBILE_ISRELATED);
                if (isRequestMsg)
                {
                    if (isCodeError)
                    {
                        ToastUtils.showToast(getResources().getString(R.string.im_msg_code_error));
                    }
                    Intent intent1 = new Intent(BALoginActivity.this,
                            BAMessageConfirmationActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent1.putExtra("mobile", intent.getStringExtra("mobile"));
                    startActivity(intent1);
                    return;
                }
                ToastUtils.showToast(AppUtils.getErrorMessage(context, errorCode));
                return;
            }
            else if ("com.bellelin.imm.getPhoneAndCode".equals(action))
            {
                String phone = intent.getStringExtra("phone");
                String code = intent.getStringExtra("code");
                // With phone "p" and code "c" the extra becomes "p_c"; getLoginParams then stores
                // it and sends it with the retry.
                ImConfig.getInstance().setExtra(phone + "_" + code);
                attemptLogin();
                return;
            }
        }
    };

    private boolean receiverRegistered = false;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.im_activity_login);
        // Read before onResume runs, so the first onResume already sees it.
        isExtOpen = getIntent().getBooleanExtra("isExtOpen", false);
        ButterKnife.bind(this);
        setupListeners();
        // Registered in onCreate and removed in onDestroy, so results are also received while the
        // screen is paused or stopped.
        registerLoginReceiver();
        // Only above Lollipop, that is API 22 and up, is the status bar tinted to the background
        // colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorActivityBackground));
        }
        PermissionUtil.requestPermission(this, Manifest.permission.READ_PHONE_STATE,
                getString(R.string.im_get_phone_status), 11,
                new PermissionUtil.PermissionCallback()
                {
                    @Override
                    public void onGranted()
                    {

                    }
                });
    }

    private void setupListeners()
    {
        actAccount.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Saves the field only when focus leaves it, not on each key.
                if (!hasFocus)
                {
                    ImConfig.getInstance().setAccount(actAccount.getText().toString());
                    ImConfig.getInstance().saveToPrefs();
                }
            }
        });

        actPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    ImConfig.getInstance().setPassword(actPassword.getText().toString());
                    ImConfig.getInstance().saveToPrefs();
                }
            }
        });

        actAccount.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Moves focus to the password field with the cursor at its end; returning false
                // lets the default action handling run too.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    actPassword.requestFocus();
                    actPassword.setSelection(actPassword.getText().toString().length());
                }
                return false;
            }
        });

        actPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The GO action on the password field starts the same login as the button.
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    attemptLogin();
                }
                return false;
            }
        });
    }

    private void registerLoginReceiver()
    {
        // The flag stops the same receiver from being registered twice.
        if (receiverRegistered) { return; }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.loginOKII");
        intentFilter.addAction("com.bellelin.imm.loginFailed");
        intentFilter.addAction("com.bellelin.imm.getPhoneAndCode");
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    private void unregisterLoginReceiver()
    {
        if (!receiverRegistered) { return; }
        unregisterReceiver(loginReceiver);
    }

    private void fillSavedAccount()
    {
        actAccount.setText(ImConfig.getInstance().getAccount());
        actPassword.setText(ImConfig.getInstance().getPassword());
        // Places the cursor at the end of each restored value.
        actAccount.setSelection(actAccount.getText().length());
        actPassword.setSelection(actPassword.getText().length());
    }

    private void loadPhoto()
    {
        // With a stored photo the avatar is loaded from the saved user fields; otherwise the
        // bundled default image is cut into a circle.
        if (!TextUtils.isEmpty(ImConfig.getInstance().getUpic()))
        {
            BAEntity user = new BAEntity();
            user.setID(ImConfig.getInstance().getUserId());
            user.setName(ImConfig.getInstance().getUserName());
            user.setPic(ImConfig.getInstance().getUpic());
            user.setSsid(ImConfig.getInstance().getSsid());
            AvatarLoader.getInstance().displayAvatar(this, user, ivPhoto);
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.im_user_default_photo);
            ivPhoto.setImageBitmap(AvatarLoader.toCircleBitmap(bitmap));
        }
    }

    private void goToMain()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismissLoading();
        }

        hideKeyboard();
        // Set before the main screen starts, so a success broadcast that arrives later is ignored.
        loggedIn = true;
        Intent intent = new Intent(this, BAMainActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, and finish removes this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFirstLogin", false);
        startActivity(intent);
        finish();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume()
    {
        super.onResume();
        fillSavedAccount(); // 每次界面显示时，根据ImConfig更新界面上显示的账号密码
        // LoginDataManager is reinitialised on every resume, not only the first.
        LoginDataManager.getInstance().init(this);
        loadPhoto();
        if (isExtOpen)
        {
            attemptLogin();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Saved untrimmed here, while attemptLogin saves trimmed values.
        ImConfig.getInstance().setAccount(actAccount.getText().toString());
        ImConfig.getInstance().setPassword(actPassword.getText().toString());
        ImConfig.getInstance().saveToPrefs();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterLoginReceiver();
    }

    /**
     * Persists login data and reloads the config from the SDK. It then requests org, the friend
     * list, unread and sync state and opens the main screen.
     */
    public void onLoginOK()
    {
        LoginDataManager.getInstance().saveAll();
        LoginDataManager.getInstance().init(this.getApplicationContext());
        ImConfig.getInstance().loadFromSdk();
        IMApplication.getContext().checkVersion();
        BAIMManager.getInstance().getEntireOrg();
        BAIMManager.getInstance().getOrgState();
        BAIMManager.getInstance().syncOrg();
        BAIMManager.getInstance().getVersion();
        BAIMManager.getInstance().getUnreadCount();
        BAIMManager.getInstance().getOrgState();
        // goToMain comes last, after all SDK requests are issued, and dismisses the loading
        // dialog.
        goToMain();
    }

    /** {@inheritDoc} */
    @OnClick({ R.id.btn_login, R.id.tv_network_setting })
    @Override
    public void onClick(View v)
    {
        // Both ids are bound to this method by @OnClick.
        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.tv_network_setting:
                Intent intent = new Intent(BALoginActivity.this, BALoginSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void attemptLogin()
    {
        // With no domain, no address or a zero port the settings screen opens and no login is
        // tried.
        if (TextUtils.isEmpty(ImConfig.getInstance().getDomain())
                || TextUtils.isEmpty(ImConfig.getInstance().getAddress())
                || ImConfig.getInstance().getPort() == 0)
        {
            Intent intent = new Intent(BALoginActivity.this, BALoginSettingActivity.class);
            startActivity(intent);
            return;
        }
        String account = actAccount.getText().toString().trim();
        String password = actPassword.getText().toString().trim();
        // The check runs on trimmed values, so an account of only spaces is rejected.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
        {
            ToastUtils.showToast(getString(R.string.im_account_pwd_not_null));
            return;
        }
        ImConfig.getInstance().setAccount(actAccount.getText().toString().trim());
        ImConfig.getInstance().setPassword(actPassword.getText().toString().trim());
        ImConfig.getInstance().saveToPrefs();

        // Any older dialog is dismissed first, so only one loading dialog shows.
        if (loadingDialog != null)
        {
            loadingDialog.dismissLoading();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading();
        // An existing SDK session skips login and opens the main screen at once.
        if (BAIMManager.getInstance().isLoggedIn())
        {
            goToMain();
        }
        else
        {
            int code = BAIMManager.getInstance().login(getLoginParams(this));
            // A return of -1 opens the main screen directly; any other code leaves the dialog up
            // until a loginOKII or loginFailed broadcast arrives.
            if (code == -1)
            {
                goToMain();
            }
        }
    }

    /**
     * 获取登录信息
     */
    public static BALoginParams getLoginParams(Context context)
    {
        BALoginParams baLoginParams = new BALoginParams();
        baLoginParams.setDomain(ImConfig.getInstance().getDomain());
        baLoginParams.setAddress(ImConfig.getInstance().getAddress());
        baLoginParams.setPort(ImConfig.getInstance().getPort());
        baLoginParams.setAccount(ImConfig.getInstance().getAccount()); // 用户名
        // The resource must hold an integer, since Integer.parseInt reads it below.
        String loginType = context.getString(R.string.im_default_pwdtype);
        // The server takes the password encoded, as the web login and the password change send it.
        baLoginParams.setPassword(FieldCodec.encode(ImConfig.getInstance().getPassword()),
                Integer.parseInt(loginType)); // 密码
        baLoginParams.setDeviceType(5);
        baLoginParams.setClientType(11);
        baLoginParams.setLoginStatus(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        String extra = ImConfig.getInstance().getExtra();
        // A pending extra is stored under "sms" in the prefs named after the package; with none
        // pending the stored one is restored, so an earlier phone and code are sent again.
        if (extra != null && !extra.isEmpty())
        {
            sharedPreferences.edit().putString("sms", extra).apply();
        }
        else
        {
            String smsExtra = sharedPreferences.getString("sms", "");
            if (smsExtra != null && !smsExtra.isEmpty())
            {
                ImConfig.getInstance().setExtra(smsExtra);
            }
        }
        baLoginParams.setExtra(ImConfig.getInstance().getExtra(), 2); /* 短信扩展 */
        baLoginParams.setPushId(ImConfig.getInstance().getPushId());
        // If getPackageInfo throws, the device id, login mode and language are left unset and the
        // params are still returned.
        try
        {
            baLoginParams.setVersion(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            baLoginParams.setDeviceId(IMApplication.getContext().getANDROID_ID());
            baLoginParams.setLoginMode(1);
            baLoginParams.setLanguage("");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared after use; the copy in prefs stays and is restored by the next call.
        ImConfig.getInstance().setExtra("");
        return baLoginParams;
    }

    /**
     * 关闭弹出的键盘
     */
    protected void hideKeyboard()
    {
        if (getCurrentFocus() != null)
        {
            IBinder token = getCurrentFocus().getWindowToken(); // 获取输入框当前的
            // TOKEN

            if (token != null)
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens the home screen instead of finishing, so this activity stays in its task.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
