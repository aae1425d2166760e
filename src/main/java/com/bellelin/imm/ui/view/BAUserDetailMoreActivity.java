/*
 * Shows the secondary profile fields of one contact: name, sex, birthday, office phone, email and
 * last offline time. It loads the cached user for the "contactID" extra, requests a refresh from
 * BAIMManager, binds all rows, then registers a receiver that reloads the user and rebinds every
 * row when a fetchUserInfos broadcast arrives. Each bind method reads the shared user field and
 * leaves the value blank when it is null; phone and email also depend on bits of ImConfig's
 * display mask.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.DateUtil;

import java.util.Date;

/**
 * 名称：用户详情更多Activity<br>
 * 功能：显示用户的除去基础信息之处的更多信息，包括：姓名、性别、生日、座机、电子邮箱、最后一次下线日期等信息。<br>
 */

public class BAUserDetailMoreActivity extends BABaseActivity {

    /**
     * 用户联系人的ID
     */
    private String contactId;

    /**
     * 用户联系人
     */
    private BAUser user;

    /**
     * Set once the receiver is registered, so registration happens at most once and
     * unregisterReceiver is only called after a registration.
     */
    private boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_user_detail_more);
        initTitleBar(findViewById(R.id.view_user_infos_title));
        titleName.setText(R.string.im_msg_more);
        contactId = getIntent().getStringExtra("contactID");
        user = BADataHelper.getUserById(this, contactId);

        //获取最新的用户联系人基本信息
        BAIMManager.getInstance().updateMessage(contactId, BAUser.DEFAULT_FIELDS);
        // Rows are first filled from the cached user; the receiver registered next rebinds them
        // with refreshed data.
        bindItems();
        registerUserInfoReceiver();
    }

    /**
     * 方法名称：bindItems<br>
     * 功能：绑定各项信息<br>
     */
    private void bindItems() {
        bindNameItem();
        bindSexItem();
        bindBirthItem();
        bindTelItem();
        bindEmailItem();
        bindLastOffDateItem();
    }

    /**
     * 方法名称：registerUserInfoReceiver<br>
     * 功能：注册用户信息的获取的广播<br>
     */
    private void registerUserInfoReceiver() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bellelin.imm.fetchUserInfos");
            registerReceiver(userInfoReceiver, filter);
            registered = true;
        }
    }

    /**
     * 方法名称：unregisterUserInfoReceiver<br>
     * 功能：取消绑定广播<br>
     */
    private void unregisterUserInfoReceiver() {
        if (registered) {
            unregisterReceiver(userInfoReceiver);
        }
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.fetchUserInfos".equals(intent.getAction())) {
                user = BADataHelper.getUserById(context, contactId);
                bindItems();
            }
        }
    };

    /**
     * 方法名称：bindNameItem<br>
     * 功能：显示名称<br>
     */
    private void bindNameItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_name_item));
        holder.name.setText(R.string.im_text_name);
        if (user != null) {
            holder.info.setText(user.getName());
        }
    }

    /**
     * 方法名称：bindSexItem<br>
     * 功能：显示性别<br>
     */
    private void bindSexItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_sex_item));
        holder.name.setText(R.string.im_text_sex);
        if (user != null) {
            String[] sexList = getResources().getStringArray(R.array.im_sex_array);
            // Only the value "2" selects the second entry of im_sex_array; any other non-empty
            // value, such as "1" or "0", selects the first. An empty value leaves the row blank.
            if (!TextUtils.isEmpty(user.getSex())) {
                String sex;
                if (user.getSex().equals("2")) {
                    sex = sexList[1];
                } else {
                    sex = sexList[0];
                }
                holder.info.setText(sex);
            }
        }
    }

    /**
     * 方法名称：bindBirthItem<br>
     * 功能：显示生日<br>
     */
    private void bindBirthItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_birth_item));
        holder.name.setText(R.string.im_text_birth);
        if (user != null) {
            // The birthday goes straight to DateUtil.formatDate with a year-month-day pattern.
            holder.info.setText(DateUtil.formatDate(user.getBirthday(), "yyyy-MM-dd"));
        }
    }

    /**
     * 方法名称：bindTelItem<br>
     * 功能：显示电话<br>
     */
    private void bindTelItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_tel_item));
        holder.name.setText(R.string.im_text_tel);
        // Bit 2 of the display mask gates the office phone; when it is clear a notice replaces the
        // number regardless of user.
        if ((ImConfig.getInstance().getUserInfoShowAce() & 2) != 0) {
            if (user != null) {
                String tel = user.getOfficePhone();
                AppUtils.setClickablePhoneText(holder.info, tel, this);
            }
        } else {
            holder.info.setText(R.string.im_forbid_show_user_infos);
        }
    }

    /**
     * 方法名称：bindEmailItem<br>
     * 功能：显示邮箱<br>
     */
    private void bindEmailItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_email_item));
        holder.name.setText(R.string.im_text_email);
        if ((ImConfig.getInstance().getUserInfoShowAce() & 4) != 0) {
            if (user != null) {
                // The auto-link mask is set before the text because it is applied when setText
                // runs, turning the address into a tappable email link.
                holder.info.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                holder.info.setText(user.getEmail());
            }
        } else {
            holder.info.setText(R.string.im_forbid_show_user_infos);
        }
    }

    /**
     * 方法名称：bindLastOffDateItem<br>
     * 功能：绑定最后一次下线日期信息<br>
     */
    private void bindLastOffDateItem() {
        ContactRowHolder holder = new ContactRowHolder(findViewById(R.id.view_user_lastoffdate_item));
        // The row is always hidden; the text set below is not seen.
        holder.itemView.setVisibility(View.GONE);
        holder.name.setText(R.string.im_text_lastOffDate);
        if (user != null) {
            String lastOffdate = user.getLastOffDate();
            if (TextUtils.isEmpty(lastOffdate)) {
                holder.info.setText(this.getResources().getString(R.string.im_none_text));
            } else {
                // The stored value is parsed as a decimal long, divided by 1000 and used as
                // milliseconds, so "1500000000000000" becomes 1500000000000 ms. A non-numeric
                // value makes parseLong throw NumberFormatException.
                Date date = new Date(Long.parseLong(lastOffdate) / 1000L);
                String dateShow = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                holder.info.setText(dateShow);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registered check skips unregisterReceiver when registration never happened.
        unregisterUserInfoReceiver();
    }
}
