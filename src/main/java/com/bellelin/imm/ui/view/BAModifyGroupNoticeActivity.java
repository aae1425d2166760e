/*
 * Screen for viewing or editing a group announcement. onCreate loads the group by the "contactID"
 * extra, fills the text box, caps input at 100 chars with a live character counter, and registers
 * for the success and failure broadcasts. Unless the caller passed INTENT_KEY_IS_EDITE as true, it
 * then hides the confirm button and the counter and disables the field. A press writes the text
 * into the in-memory group and sends it through the SDK group handler. The success broadcast
 * returns the group's notice under INTENT_KEY_GROUP_NOTICE, while failure only shows a toast.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.imm.R;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

public class BAModifyGroupNoticeActivity extends BABaseActivity {
    public static final String INTENT_KEY_GROUP_NOTICE = "groupNotice";
    public static final String INTENT_KEY_IS_EDITE = "isEdite";
    @BindView(R.id.et_group_desc)
    EditText etGroupNote;
    @BindView(R.id.tv_text_count)
    TextView tvTextCount;
    /**
     * Read from the INTENT_KEY_IS_EDITE extra, which defaults to false, so callers that leave it
     * out get a read-only screen.
     */
    boolean editable;
    private BAGroup group;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The value returned is the notice stored on the group object when confirm was
            // pressed, not what the text box holds when the broadcast arrives.
            if (action.equals("com.bellelin.imm.OnSetGroupNoticeOK")) {
                Intent intent1 = new Intent();
                intent1.putExtra(INTENT_KEY_GROUP_NOTICE, group.getNotice());
                BAModifyGroupNoticeActivity.this.setResult(RESULT_OK, intent1);
                finish();
            } else if (action.equals("com.bellelin.imm.OnSetGroupNoticeFail")) {
                ToastUtils.showToastRes(R.string.im_failed_set_group_announcement);
            }
        }
    };
    /**
     * Guards register and unregister so each runs at most once. Calling unregisterReceiver on a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_modify_group_desc);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_group_desc_title));

        titleName.setText(R.string.im_text_group_notice);
        final String contactId = getIntent().getStringExtra("contactID");
        group = BADataHelper.getGroupById(this, contactId);
        if (group != null) {
            etGroupNote.setText(group.getNotice());
            if (!TextUtils.isEmpty(group.getNotice())) {
                etGroupNote.setSelection(group.getNotice().length());
            }
        }
        titleRightFun1.setText(R.string.im_text_ensure);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }
                String groupDesc = etGroupNote.getText().toString();
                // The local copy changes before the server answers, so after a failure broadcast
                // the in-memory group still holds the new text.
                group.setNotice(groupDesc);
                SdkManager.getInstance().getGroupHandler().requestSetNotice(contactId, groupDesc);
            }
        });

        // The counter starts at 0 when the group or its notice is missing. For example, a 12-char
        // notice shows "12" followed by the limit string.
        String s = String.valueOf(group == null || group.getNotice() == null ? 0 : group.getNotice().length()) + getString(R.string.im_change_group_note_limit);
        tvTextCount.setText(s);

        //EditText实际建议输入的字长度
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        // setFilters replaces any earlier filters. The 100-char cap stops both typing and pasting
        // past that length, so the counter never shows more than 100.
        etGroupNote.setFilters(filters);
        etGroupNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field instead of s, and both hold the same text when this runs.
                String s1 = String.valueOf(etGroupNote.getText().toString().length()) + getString(R.string.im_change_group_note_limit);
                tvTextCount.setText(s1);
            }
        });
        registerNoticeReceiver();

        // Read-only mode is applied last, so the listeners and receiver are set up even when they
        // will not be used.
        editable = getIntent().getBooleanExtra(INTENT_KEY_IS_EDITE, false);
        if (!editable) {
            titleRightFun1.setVisibility(View.INVISIBLE);
            etGroupNote.setEnabled(false);
            tvTextCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNoticeReceiver();
    }

    /**
     * 注册广播
     */
    private void registerNoticeReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter noticeFilter = new IntentFilter();
        noticeFilter.addAction("com.bellelin.imm.OnSetGroupNoticeOK");
        noticeFilter.addAction("com.bellelin.imm.OnSetGroupNoticeFail");
        registerReceiver(receiver, noticeFilter);
        receiverRegistered = true;
    }

    /**
     * 反注册广播
     */
    private void unregisterNoticeReceiver() {
        if (!receiverRegistered) {
            return;
        }
        unregisterReceiver(receiver);
        receiverRegistered = false;
    }
}
