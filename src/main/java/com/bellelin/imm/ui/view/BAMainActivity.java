package com.bellelin.imm.ui.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.install.ApkInstaller;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.service.BAMessageService;
import com.bellelin.imm.service.BANotificationService;
import com.bellelin.imm.ui.fragment.BAContactsFragment;
import com.bellelin.imm.ui.fragment.BASendToFragment;
import com.bellelin.imm.ui.fragment.RecentMessageFragment;
import com.bellelin.imm.ui.fragment.SelfFragment;
import com.bellelin.imm.ui.fragment.TitleBarFragment;
import com.bellelin.imm.ui.fragment.WebFragment;
import com.bellelin.imm.ui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import q.rorbin.badgeview.QBadgeView;

public class BAMainActivity extends BABaseActivity implements View.OnClickListener {
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.bottomNavigationView)
    BottomNavigationViewEx bottomNavigationView;
    private Fragment contactsFragment;
    private TitleBarFragment currentFragment;
    private TitleBarFragment messageFragment;
    private TitleBarFragment applicationFragment;
    private TitleBarFragment mineFragment;
    private List<Fragment> fragments;
    private QBadgeView badgeView;
    public static final String FIRSTLOGIN = "isFirstLogin";
    final String logTag = "BAMainActivity";
    private boolean firstLogin = true;
    private String pendingSendTo;
    public String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag,"onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_main);
        ButterKnife.bind(this);
        new BADataHelper(IMApplication.getContext());
        initFragments();
        invokeOnClick();
        registerReceivers();
        showLicenseReminder();
        runStartupTasks();
        startService(new Intent(this, BANotificationService.class));
        startService(new Intent(getApplicationContext(), BAMessageService.class));
        pendingSendTo = getIntent().getStringExtra(BASendToFragment.shardContentExtraKey);
    }
    //跳转到聊天界面
    private void openPendingChat() {
        String userId = getIntent().getStringExtra("contactID");
        if (userId != null && !userId.isEmpty()) {
            Intent intent = new Intent(this, BAChatToPersonActivity.class);
            intent.putExtra("contactID", userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    private void initFragments() {
        messageFragment = new RecentMessageFragment();
        contactsFragment = new BAContactsFragment();
        applicationFragment = new WebFragment();
        mineFragment = new SelfFragment();
        initViewPager();
        doLogin();
        String webApplicationUrl = AppUtils.replaceServerPlaceholders("[webserver]/index.php/Addin/index/index?uid=[uid]&ssid=[ssid]&token=[token]&clientid=[uid]&uname=[uname]&loginname=[loginname]");
        ((WebFragment) applicationFragment).setUrl(webApplicationUrl);
        ((WebFragment) applicationFragment).setKeepOnBack(true);
        ((WebFragment) applicationFragment).setPageTitle(getString(R.string.im_navigation_application));
        PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                StoragePaths directories = StoragePaths.getInstance();
                directories.initDirectories(getApplicationContext());
            }
        });
    }
    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(messageFragment);
        fragments.add(contactsFragment);
        fragments.add(applicationFragment);
        fragments.add(mineFragment);
        //让ViewPager管理4个fragment
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        //配置底部导航并与viewPager关联
        bottomNavigationView.b(false);
        bottomNavigationView.a(32);
        bottomNavigationView.a(false);
        bottomNavigationView.a(viewPager);
        currentFragment = messageFragment;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The contacts page has no title bar of its own: the last titled page stays current.
                if (fragments.get(position) instanceof TitleBarFragment) {
                    currentFragment = (TitleBarFragment) fragments.get(position);
                }
            }
        });
    }
    private void invokeOnClick() {
        onClick(new View(this));
    }
    @Override
    public void onClick(View v) {
    }
    public void doLogin() {
        if (!BAIMManager.getInstance().isOnline() || !BAIMManager.getInstance().isLoggedIn()) {
            int ret = BAIMManager.getInstance().login(BALoginActivity.getLoginParams(this));
            if (ret == 0) {
                getLoadingDialog().setLoadingText(getString(R.string.im_tip_being_logged_in));
                ((RecentMessageFragment) messageFragment).setTitleState(2);
            } else {
                getLoadingDialog().hideLoading();
                ((RecentMessageFragment) messageFragment).setTitleState(1);
            }
        }
    }
    private void onOrgLoaded() {
    }
    private void registerReceivers() {
        if(receiversRegistered == true) {
            return;
        }
        IntentFilter loginFilter =  new IntentFilter();
        loginFilter.addAction("com.bellelin.imm.loginOKII");
        loginFilter.addAction("com.bellelin.imm.loginFailed");
        loginFilter.addAction("com.bellelin.imm.onLostConnection");
        loginFilter.addAction("com.bellelin.imm.getAllFriendDone");
        loginFilter.addAction("com.bellelin.imm.onStartGetOrg");
        loginFilter.addAction("com.bellelin.imm.getEntireOrgDone");
        registerReceiver(loginStateReceiver, loginFilter);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(Intent.ACTION_SCREEN_ON);
        networkFilter.addAction("action.ethernet.ConnectedSuccess");
        registerReceiver(networkReceiver, networkFilter);
        receiversRegistered = true;
    }
    private void unregisterReceivers() {
        if(receiversRegistered == false) {
            return;
        }
        unregisterReceiver(loginStateReceiver);
        unregisterReceiver(networkReceiver);
    }
    @Override
    protected void onResume() {
        Log.i(logTag,"onResume: ");
        //刷新应用页面
        if (currentFragment == applicationFragment) {
            ((WebFragment) applicationFragment).getWebView().reload();
        }
        refreshLoginState();
        super.onResume();
    }
    private void refreshLoginState() {
        // 如果不是强制注销，没有在线的时候做登录
        if (!forceOut && (!BAIMManager.getInstance().isOnline() || !BAIMManager.getInstance().isLoggedIn())) {
            if (!logoutAlertShowing) {
                doLogin();
            }
        } else {
            ((RecentMessageFragment) messageFragment).setTitleState(0);
        }
        // 如果正在获取组织架构，显示获取组织架构状态
        if (BAIMManager.getInstance().isUpdatingOrg()) {
            showOrgUpdating();
        }
    }
    @Override
    protected void onDestroy() {
        Log.i(logTag,"onDestroy: ");
        super.onDestroy();
        unregisterReceivers();
        cleanupMessages();
    }
    private boolean receiversRegistered = false;
    private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("hhhhh", "mainactivity onReceive: " + intent.getAction());
            if (intent.getAction().equals("com.bellelin.imm.loginOKII")) {
                hideLogoutAlert();
                cleanupMessages();
                ((IMApplication) getApplication()).resetRENMELIO();
                ((IMApplication) getApplication()).initRENMELIO();
                getLoadingDialog().hideLoading();
                if(firstLogin == true && intent.getBooleanExtra("isReLogin",false) == false) {
                    showLicenseReminder();
                    runStartupTasks();
                    ((RecentMessageFragment) messageFragment).setTitleState(3);
                    ImConfig.getInstance().loadFromSdk();
                    IMApplication.getContext().checkVersion();
                    BAIMManager.getInstance().getEntireOrg();
                    BAIMManager.getInstance().getOrgState();
                    BAIMManager.getInstance().syncOrg();
                    BAIMManager.getInstance().getVersion();
                    BAIMManager.getInstance().getOrgState();
                    firstLogin = false;
                }
                ((RecentMessageFragment) messageFragment).setTitleState(0);
                BAIMManager.getInstance().getUnreadCount();
                openPendingChat();
            } else if (intent.getAction().equals("com.bellelin.imm.loginFailed")) {
                getLoadingDialog().hideLoading();
                ((RecentMessageFragment) messageFragment).setTitleState(1);
                int errorCode = intent.getIntExtra("errorCode", BALoginInfo.DEFAULT_ERROR);
                if (errorCode != BALoginInfo.DEFAULT_ERROR) {
                    //登录失败时跳转到登录页面
                    Intent intent2Login = new Intent(context, BALoginActivity.class);
                    intent2Login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent2Login);
                }
                if (!TextUtils.isEmpty(pendingSendTo)) {
                    BAIMManager.getInstance().getLoginInfo();
                    Intent intent2SendTo = new Intent(BAMainActivity.this, SendToActivity.class);
                    intent2SendTo.putExtra(BASendToFragment.shardContentExtraKey, pendingSendTo);
                    startActivity(intent2SendTo);
                    finish();
                }
            } else if (intent.getAction().equals("com.bellelin.imm.onLostConnection")) {
                ToastUtils.showToast(getAppName(BAMainActivity.this) + ":" + getString(R.string.lost_connection));
                getLoadingDialog().hideLoading();
                ((RecentMessageFragment) messageFragment).setTitleState(1);
            } else if (intent.getAction().equals("com.bellelin.imm.getAllFriendDone")) {
                ((RecentMessageFragment) messageFragment).setTitleState(0);
            } else if (intent.getAction().equals("com.bellelin.imm.onStartGetOrg")) {
                showOrgUpdating();
            } else if (intent.getAction().equals("com.bellelin.imm.getEntireOrgDone")) {
                Logger.log("组织架构获取完成");
                if (!TextUtils.isEmpty(pendingSendTo)) {
                    Intent intent2SendTo = new Intent(BAMainActivity.this, SendToActivity.class);
                    intent2SendTo.putExtra(BASendToFragment.shardContentExtraKey, pendingSendTo);
                    startActivity(intent2SendTo);
                    finish();
                }
                getLoadingDialog().hideLoading();
                onOrgLoaded();
            }
        }
    };
    public void showMsgPoint(int unReadCount) {
        if (unReadCount > 0) {
            if (unReadCount > 99) {
                unReadCount = 99;
            }
            //显示未读消息数
            updateBadge(0, unReadCount);
            //在桌面图标上显示本应用的未读数
            setBadgeNum(unReadCount, this);
        } else {
            updateBadge(0, 0);
            setBadgeNum(0, this);
        }
    }
    public void setBadgeNum(int num, Context context) {
        ShortcutBadger.applyCount(context, num);
    }
    private void updateBadge(int index, int value) {
        if (badgeView == null) {
            badgeView = new QBadgeView(this);
        }
        //在底部导航对应项上显示角标
        badgeView.a(value)
                .a(25, 2, true)
                .b(false)
                .a(false)
                .a(bottomNavigationView.b(index));
    }
    @Override
    public void onBackPressed() {
        if (!currentFragment.isTitleHidden()) {
            //去除返回键退出
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
    }
    private void showOrgUpdating() {
        Logger.log("开始组织架构");
        getLoadingDialog().setLoadingText(getString(R.string.im_updating_org));
        getLoadingDialog().showLoading();
    }
    private void runStartupTasks() {
        ApkInstaller installer = new ApkInstaller(this);
        installer.run();
    }
    private void showLicenseReminder() {
        if(! BAIMManager.getInstance().isOnline()) {
            return;
        }
        String status = BAIMManager.getInstance().getLoginInfo().getSysParam("LicensePrompt");
        if(TextUtils.isEmpty(status) == true) {
            return;
        }
        String str = "";
        try {
            switch (Integer.valueOf(status)) {
                case 1:
                    str = getString(R.string.im_license_probation_period_left);
                    str = String.format(str, BAIMManager.getInstance().getLoginInfo().getSysParam("SLDay"));
                    break;
                case 2:
                    str = getString(R.string.im_license_registration_period_left);
                    str = String.format(str, BAIMManager.getInstance().getLoginInfo().getSysParam("SLDay"));
                    break;
                case 3:
                    str = getString(R.string.im_license_probation_period_end);
                    break;
                case 4:
                    str = getString(R.string.im_license_registration_period_end);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(str) == true) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.im_text_reminder)
                .setMessage(str)
                .setCancelable(false)
                .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(logTag,"onStop: ");
    }
    private void cleanupMessages() {
        List<BAMessage> msgs = BADataHelper.getAllMessagesByStatus(this, 7);
        for(BAMessage msg : msgs) {
            if(msg instanceof BANormalMsg) {
                BADataHelper.updateNormalMsgStatus(this, msg.getId(), 2);
            } else {
                BADataHelper.updateGroupMsgStatus(this, msg.getId(), 2);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                    || intent.getAction().equals("action.ethernet.ConnectedSuccess")) {
                if (BAUtils.isNetworkAvailable(context) == true) {
                    refreshLoginState();
                }
            }
        }
    };
}
