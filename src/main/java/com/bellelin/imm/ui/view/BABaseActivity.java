/*
 * Base screen for the app's activities. On creation it either restarts the app from the splash
 * screen, when the system hands back saved state, or joins ActivityStack with a portrait layout
 * and a colored status bar. While alive it listens for logout, forced-logout, password-change and
 * login-failure broadcasts. The receiver is registered on resume, at most once, and unregistered
 * in onDestroy. Each handled case ends in a modal dialog whose button clears ImConfig, logs out of
 * BAIMManager and restarts at the login screen in a cleared task. Subclasses pass their layout to
 * initTitleBar to wire the shared title bar, and can use helpers for a lazy loading dialog, hiding
 * the keyboard, opening a brand-specific permission screen and tearing down the SccEngine call
 * engine.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.application.ActivityStack;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.AVFloatingService;
import com.bellelin.imm.av.kit.AVGroupFloatService;
import com.bellelin.imm.av.kit.CallEngineHandler;
import com.bellelin.imm.av.kit.GroupCallManager;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.WatermarkHelper;

import java.lang.ref.SoftReference;
import java.util.Locale;

import tb.mtgengine.mtg.MtgEngine;
import tb.sccengine.scc.SccEngine;

public class BABaseActivity extends AppCompatActivity {
    /**
     * These title-bar views are filled by initTitleBar from the view a subclass passes in and stay
     * null until then; titleLayout is not assigned anywhere in this class.
     */
    protected TextView titleBack;
    protected TextView titleName;
    protected TextView titleSubName;
    protected TextView titleRightFun1;
    protected TextView titleRightFun2;
    protected TextView titleLeftFun;
    protected ImageView titleRightImage1;
    protected ImageView titleRightImage2;
    protected LinearLayout titleLayout;

    /**
     * Set only by the "com.bellelin.imm.forceout" branch of the receiver and never cleared in this
     * class.
     */
    protected boolean forceOut;//记录是否被强制登出

    // 是否下线提示框在显示
    protected boolean logoutAlertShowing;

    /**
     * Every action first leaves any ongoing meeting, whatever the action is, and only then picks
     * the action-specific dialog.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //退出频道
           if (MeetingManager.inMeeting) {
               MtgEngine.shareInstance().leaveMeeting();
           }

            if ("com.bellelin.imm.logout".equals(intent.getAction())) {
                // The logout and forceout actions read the same isForceOut extra, which reads as
                // false when missing, to choose between the forced and ordinary logout text.
                boolean isForceOut = intent.getBooleanExtra("isForceOut", false);
                // 显示下线提示框
                showLogoutAlert(isForceOut ? R.string.im_user_force_logout_hint : R.string.im_user_logout_hint);
            } else if ("com.bellelin.imm.onPwdChangeSuccess".equals(intent.getAction())) {
                showPwdModifiedAlert();
            } else if ("com.bellelin.imm.loginFailed".equals(intent.getAction())) {
                // A missing errorCode reads as 0. Only 208 leads to the password dialog; every
                // other code is ignored here.
                int errorCode = intent.getIntExtra("errorCode", 0);
                if (errorCode == 208) {
                    showPwdModifiedAlert();
                }
            } else if ("com.bellelin.imm.forceout".equals(intent.getAction())) {
                // Unlike the plain logout action, this one tears down the call engine and sets
                // forceOut before the dialog appears.
                closeSccEngine();
                forceOut = true;
                boolean isForceOut = intent.getBooleanExtra("isForceOut", false);
                // 显示下线提示框
                showLogoutAlert(isForceOut ? R.string.im_user_force_logout_hint : R.string.im_user_logout_hint);
            } else if ("com.bellelin.imm.forceoutByManager".equals(intent.getAction())) {
                // There is no call teardown and no extra to read here, because the manager text is
                // fixed.
                showLogoutAlert(R.string.im_user_force_logout_by_manager);
            }
        }
    };

    /**
     * Becomes true once WatermarkHelper.addWatermark reports success in onResume, after which this
     * instance never adds the watermark again.
     */
    protected boolean permissionChecked = false;
    public static final String ACTION_CLEAR_MSG_HISTORY = "com.bellelin.imm.clearMsgHistory";
    /**
     * Guards against registering twice across repeated onResume calls, and against unregistering a
     * receiver that was never registered, which makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private LoadingDialog loadingDialog;
    /**
     * The single logout dialog. Once built it is reused, so its message stays the one from the
     * first showLogoutAlert call.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating this screen. Instead of restoring it,
        // the app restarts from the splash screen in a fresh task, and this instance finishes
        // without joining ActivityStack.
        if (savedInstanceState != null) {
            Intent mainIntent = new Intent(this, BASplashActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        } else {
            // The stack receives a SoftReference rather than the activity itself; onDestroy passes
            // a new SoftReference to removeActivity.
            ActivityStack.getInstance().addActivity(new SoftReference<Activity>(this));
            setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置状态栏背景颜色
     *
     */

    protected void setStatusBarColor(int statusColor) {
        // Below API 23 nothing changes at all, since the light-status-bar flag used below only
        // exists from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //根据版本号区分代码
            Window window = getWindow();
            //添加属性
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //修改属性(沉侵式)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏颜色
            window.setStatusBarColor(statusColor);

            // Light backgrounds get dark status icons: white has luminance 1.0, so the flag is
            // set. Darker colors get 0, which also clears any other system UI visibility flags on
            // the decor view.
            if (isLightColor(statusColor)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    private boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white. A mid gray 0xFF808080 gives
        // about 0.22, so it counts as dark.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * 初始化标题
     */

    protected void initTitleBar(View mView) {
        // A null root is ignored. A non-null root must contain tv_title_back, because titleBack is
        // used below without a null check; the other views may be missing and then stay null.
        if (mView == null) {
            return;
        }
        titleName = (TextView) mView.findViewById(R.id.tv_title_name);
        titleSubName = (TextView) mView.findViewById(R.id.tv_title_sub_name);
        titleBack = (TextView) mView.findViewById(R.id.tv_title_back);
        titleLeftFun = (TextView) mView.findViewById(R.id.tv_title_left_fun);
        titleRightFun1 = (TextView) mView.findViewById(R.id.tv_title_right_fun1);
        titleRightFun2 = (TextView) mView.findViewById(R.id.tv_title_right_fun2);
        titleRightImage1 = (ImageView) mView.findViewById(R.id.iv_title_right_fun1);
        titleRightImage2 = (ImageView) mView.findViewById(R.id.iv_title_right_fun2);

        titleBack.setText(R.string.im_titlebar_left_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setCompoundDrawables(AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left), null, null, null);
        // The click only delegates to onBackPressed, so a subclass that overrides it also changes
        // what this button does.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BABaseActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Created on first request and reused for the life of the screen.
     */
    protected LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration is attempted on every resume but takes effect once. It lasts until
        // onDestroy, so the broadcasts are still handled while the screen is stopped in the
        // background.
        registerLogoutReceiver();
        hideSoftInput();

        // An implicit broadcast with only the action set, sent each time any subclass resumes.
        Intent notifyIntent = new Intent();
        notifyIntent.setAction("com.bellelin.imm.notify");
        sendBroadcast(notifyIntent);
        // After a successful watermark this returns early. A false result leaves the flag false,
        // so the next onResume tries again.
        if (permissionChecked) return;
        permissionChecked = WatermarkHelper.addWatermark(ImConfig.getInstance(), this);
    }


    /**
     * 注册登出接收器
     */
    private void registerLogoutReceiver() {
        if (receiverRegistered) {
            return;
        }
        // These are the five actions logoutReceiver handles. An action added to the receiver must
        // also be added here, or it is never delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.logout");
        intentFilter.addAction("com.bellelin.imm.onPwdChangeSuccess");
        intentFilter.addAction("com.bellelin.imm.loginFailed");
        intentFilter.addAction("com.bellelin.imm.forceout");
        intentFilter.addAction("com.bellelin.imm.forceoutByManager");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app; before
        // Android 13 the manifest's signature permission, which only this app holds, does.
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        receiverRegistered = true;
    }

    /**
     * 注销登出接受器
     */
    private void unregisterLogoutReceiver() {
        if (!receiverRegistered) {
            return;
        }
        unregisterReceiver(logoutReceiver);
        receiverRegistered = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is released only here, so a destroyed screen receives no more logout
        // broadcasts.
        unregisterLogoutReceiver();
        ActivityStack.getInstance().removeActivity(new SoftReference<Activity>(this));
    }

    /**
     * 显示下线提示框
     */
    public void showLogoutAlert(int strId) {
        // The first call builds and shows the dialog with strId; later calls only re-show it and
        // ignore the new strId. It is not cancelable, so the confirm button is the only way out.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setTitle(R.string.im_text_reminder).setMessage(strId)
                    .setCancelable(false)
                    .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 退出登录
                            ImConfig.getInstance().clear();
                            BAIMManager.getInstance().logout();
                            startActivity(new Intent(BABaseActivity.this, BALoginActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }).show();
        } else {
            alertDialog.show();
        }
        logoutAlertShowing = true;
    }

    /**
     * 关闭下线提示框
     */
    public void hideLogoutAlert() {
        if (alertDialog == null) {
            return;
        }
        // hide() keeps the dialog instance, unlike dismiss(), so showLogoutAlert can show it
        // again.
        alertDialog.hide();
        logoutAlertShowing = false;
    }

    /**
     * 显示密码修改成功提示
     */
    public void showPwdModifiedAlert() {
        // Each call builds and shows a separate dialog. Its confirm action runs the same logout
        // sequence as showLogoutAlert.
        new AlertDialog.Builder(this).setTitle(R.string.im_text_reminder).setMessage(R.string.im_password_change_success)
                .setCancelable(false)
                .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 退出登录
                        ImConfig.getInstance().clear();
                        BAIMManager.getInstance().logout();
                        startActivity(new Intent(BABaseActivity.this, BALoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                }).show();
    }


    /**
     * 隐藏键盘
     */
    protected void hideSoftInput() {
        // Nothing happens when no view has focus or its window token is null. HIDE_NOT_ALWAYS
        // leaves a keyboard that was opened with SHOW_FORCED.
        if (getCurrentFocus() != null) {
            IBinder token = getCurrentFocus().getWindowToken();
            if (token != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * 根据厂商的不同跳转至不同厂商的权限管理界面
     */
    public void goPermissionSetting() {
        String sdkVersion = android.os.Build.VERSION.SDK;
        String model = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;
        String brand = android.os.Build.BRAND;
        // The brand is lowercased with Locale.ROOT so the match does not depend on the device
        // language; for example, a Turkish locale would lowercase "I" to a dotless i. Brands that
        // match no branch go to the standard app-details settings page.
        if (TextUtils.equals(brand.toLowerCase(Locale.ROOT), "redmi") || TextUtils.equals(brand.toLowerCase(Locale.ROOT), "xiaomi")) {
            openMiuiPermissionEditor();
        } else if (TextUtils.equals(brand.toLowerCase(Locale.ROOT), "meizu")) {
            openMeizuPermissionSetting();
        } else if (TextUtils.equals(brand.toLowerCase(Locale.ROOT), "huawei") || TextUtils.equals(brand.toLowerCase(Locale.ROOT), "honor")) {
            openHuaweiPermissionSetting();
        } else {
            startActivity(getAppDetailsIntent());
        }
    }

    /**
     * 跳转到小米手机权限管理界面
     */
    private void openMiuiPermissionEditor() {
        try {
            // Two class names for the permission editor are tried in order. startActivity throws
            // ActivityNotFoundException when a component is absent, which moves on to the next
            // option and finally to the app-details page.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivity(localIntent);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", getPackageName());
                startActivity(localIntent);
            } catch (Exception e1) {
                startActivity(getAppDetailsIntent());
            }
        }
    }

    /**
     * 跳转至魅族手机权限管理界面
     */
    private void openMeizuPermissionSetting() {
        // Any failure to start this screen is logged, and the app-details page opens instead.
        try {
            Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("packageName", "com.bellelin.imm");
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(getAppDetailsIntent());
        }
    }

    /**
     * 跳转至华为手机权限管理界面
     */
    private void openHuaweiPermissionSetting() {
        // The same fallback pattern as above, except the intent carries only an explicit
        // component, with no action and no package extra.
        try {
            Intent localIntent = new Intent();
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            localIntent.setComponent(comp);
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(getAppDetailsIntent());
        }
    }

    /**
     * 获取应用详情页面intent（如果找不到要跳转的界面，也可以先把用户引导到系统设置页面）
     *
     */
    private Intent getAppDetailsIntent() {
        // NEW_TASK opens the settings screen in its own task. From API 9 the standard
        // APPLICATION_DETAILS_SETTINGS action with a package: URI is used; API 8 and below use an
        // explicit settings component with the package name as an extra. The two branches together
        // cover every API level.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        return localIntent;
    }


    /**
     * 关闭 SccEngine
     */
    public void closeSccEngine() {
        // The in-call flag decides whether a running floating call service is stopped first. The
        // engine is stopped and destroyed below in every case.
        if (((IMApplication) getApplication()).getInCalling()) {
            // One-to-one call: the room is left and the flag cleared before the floating service
            // stops itself.
            if (AppUtils.isServiceRunning(AVFloatingService.class.getName(), this)) {
                CallEngineHandler instance = CallEngineHandler.instance;
                SccEngine.shareInstance().leaveRoom();
                ((IMApplication) getApplication()).setInCalling(false);
                instance.getFloatingService().stopSelf();
            } else if (AppUtils.isServiceRunning(AVGroupFloatService.class.getName(), this)) {
                GroupCallManager instance = GroupCallManager.getInstance();
                instance.getGroupFloatService().stopSelf();
                // 上报通话结果
                boolean isCallIntEnd = instance.members.size() <= 1;
                BAIMManager.getInstance().sendLocalRecord(ImConfig.getInstance().getUserId(), instance.groupId, instance.callerId, instance.roomId, isCallIntEnd ? 1 : 0);
                instance.reset();
                SccEngine.shareInstance().leaveRoom();
                ((IMApplication) getApplication()).setInCalling(false);
            }
        }
        // This teardown runs unconditionally, including a second leaveRoom after either branch
        // above, and ends with destroy.
        SccEngine.shareInstance().stopPreview();
        SccEngine.shareInstance().stopVideo();
        SccEngine.shareInstance().stopAudio();
        SccEngine.shareInstance().leaveRoom();
        SccEngine.shareInstance().destroy();
    }
}
