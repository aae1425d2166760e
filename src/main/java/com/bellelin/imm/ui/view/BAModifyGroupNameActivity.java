/*
 * Screen for renaming a group. onCreate loads the group record by the "contactID" extra, fills the
 * name field and picks the title text by group type, then sets up the title bar's right button. A
 * press checks the text, asks the IM manager to rename the group, and returns the name to the
 * caller with RESULT_OK. The loaded group is used only to fill the screen, so a missing record
 * still lets the user rename by id.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.bellelin.imm.ui.widget.BAClearEditText;

public class BAModifyGroupNameActivity extends BABaseActivity {
    /**
     * Extra key under which the caller finds the submitted name in the result Intent.
     */
    public static final String INTENT_KEY_GROUP_NAME = "groupName";
    @BindView(R.id.et_group_name)
    BAClearEditText etGroupName;
    private BAGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_modify_group_name);
        // Must run after setContentView so the layout exists; until this call etGroupName is null.
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_group_name_title));

        final String contactId = getIntent().getStringExtra("contactID");
        group = BADataHelper.getGroupById(this, contactId);
        if (group != null) {
            // The field stays empty when no local record matches the id.
            etGroupName.setText(group.getName());
        }
        // type 2 is a discussion group
        if (group != null && group.getType() == 2) {
            titleName.setText(R.string.im_text_discuss_name);
        } else {
            titleName.setText(R.string.im_text_group_name);
        }
        titleRightFun1.setText(R.string.im_text_ensure);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }
                String groupName = etGroupName.getText().toString();
                // Length is counted in UTF-16 chars and the accepted range is 1 to 20, so an empty
                // field and a 21-char name both get the same toast.
                if (groupName.length() > 20 || groupName.length() < 1) {
                    ToastUtils.showToastRes(R.string.im_group_name_length_limited);
                    return;
                }

                // Runs after the length test, so a name that is too long and also holds an emoji
                // shows the length message first.
                if (AppUtils.hasInvalidXmlChar(groupName)) {
                    ToastUtils.showToastRes(R.string.im_emoticons_not_supported_name);
                    return;
                }
                // The new name is returned as soon as the request is sent, without waiting for a
                // reply.
                // renameGroup sends the rename (403); transferGroupOwner hands the group over (407).
                BAIMManager.getInstance().renameGroup(contactId, groupName);
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_GROUP_NAME, groupName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
