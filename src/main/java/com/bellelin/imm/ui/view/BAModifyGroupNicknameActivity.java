/*
 * Screen for setting the current user's nickname inside one group. A press on the title button
 * checks the text, sends the request through the IM manager and shows a loading dialog, but
 * returns nothing yet. The answer arrives as a broadcast whose receiver is registered in onCreate
 * and removed in onDestroy. Only an event for this group and this user hides the dialog and
 * finishes with the nickname under INTENT_KEY_GROUP_NICKNAME.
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
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.bellelin.imm.ui.widget.BAClearEditText;

public class BAModifyGroupNicknameActivity extends BABaseActivity {

    public static final String INTENT_KEY_GROUP_NICKNAME = "groupNickname";
    @BindView(R.id.et_group_name)
    BAClearEditText etGroupNickName;
    private String contactId;
    /**
     * Events for other groups or other members are ignored, so the screen and its loading dialog
     * stay up until the matching one arrives. The nickname returned is the one carried by the
     * broadcast, not the text in the field.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.OnSetGroupNickName".equals(intent.getAction())) {
                String groupID = intent.getStringExtra("groupID");
                String childID = intent.getStringExtra("childID");
                String nickName = intent.getStringExtra("nickName");
                if (contactId.equals(groupID) && childID.equals(ImConfig.getInstance().getUserId())) {
                    getLoadingDialog().hideLoading();
                    Intent intent1 = new Intent();
                    intent1.putExtra(INTENT_KEY_GROUP_NICKNAME, nickName);
                    BAModifyGroupNicknameActivity.this.setResult(RESULT_OK, intent1);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_modify_group_name);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_group_name_title));

        // Used both to send the request and to match incoming broadcasts, so it must be set before
        // any click or event is handled.
        contactId = getIntent().getStringExtra("contactID");
        etGroupNickName.setText(getIntent().getStringExtra(INTENT_KEY_GROUP_NICKNAME));
        // The extra is read again here because a missing extra gives null, and calling length() on
        // null would throw.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_KEY_GROUP_NICKNAME))) {
            etGroupNickName.setSelection(getIntent().getStringExtra(INTENT_KEY_GROUP_NICKNAME).length());
        }
        titleName.setText(R.string.im_text_group_nickname);
        titleRightFun1.setText(R.string.im_text_ensure);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }
                String groupName = etGroupNickName.getText().toString();
                // Uses the same 1 to 20 char rule and message as the group rename screen.
                if (groupName.length() > 20 || groupName.length() < 1) {
                    ToastUtils.showToastRes(R.string.im_group_name_length_limited);
                    return;
                }
                BAIMManager.getInstance().setGroupNickname(contactId, ImConfig.getInstance().getUserId(), groupName);
                getLoadingDialog().showLoading();
            }
        });
        // Registered here and released in onDestroy, so a reply that comes after the screen is
        // gone is not delivered to this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnSetGroupNickName");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
