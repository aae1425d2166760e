/*
 * Edits a group's description: the group named by the contactID extra is loaded from the local
 * database, and its description is prefilled with the cursor at the end. Confirming writes the
 * edited text into the group, saves it through BAIMManager and returns it to the caller under
 * groupDesc before finishing. A label below the field shows the current character count and is
 * refreshed after every edit.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.util.ViewClickFilter;

public class BAModifyGroupDescActivity extends BABaseActivity {
    @BindView(R.id.et_group_desc)
    EditText etGroupDesc;
    @BindView(R.id.tv_text_count)
    TextView tvTextCount;

    private BAGroup group;
    /**
     * Result extra key under which the saved description is returned.
     */
    public static final String INTENT_KEY_GROUP_DESC = "groupDesc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_modify_group_desc);
        ButterKnife.bind(this);
        String groupID = getIntent().getStringExtra("contactID");
        initTitleBar(findViewById(R.id.view_group_desc_title));
        titleName.setText(R.string.im_text_group_desc);
        group = BADataHelper.getGroupById(this, groupID);
        // A missing group leaves the field empty. setSelection needs the text length, so it runs
        // only for a non-empty description.
        if (group != null) {
            etGroupDesc.setText(group.getDesc());
            if (!TextUtils.isEmpty(group.getDesc())) {
                etGroupDesc.setSelection(group.getDesc().length());
            }
        }
        titleRightFun1.setText(R.string.im_text_ensure);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                // 防止重复点击
                if (ViewClickFilter.isFastClick(clickView)) {
                    return;
                }
                String groupDesc = etGroupDesc.getText().toString();
                // The group is updated in memory and passed to saveGroup, and only then is the
                // result set and the screen closed.
                group.setDesc(groupDesc);
                BAIMManager.getInstance().saveGroup(group);
                Intent result = new Intent();
                result.putExtra(INTENT_KEY_GROUP_DESC, groupDesc);
                setResult(Activity.RESULT_OK, result);
                BAModifyGroupDescActivity.this.finish();
            }
        });
        // The label is the character count followed by a string resource, e.g. "12" plus that
        // suffix. It counts the text currently shown in the edit field, which is empty when the
        // group or its description is missing.
        String wordSize = String.valueOf(etGroupDesc.getText().toString().length()) + getString(R.string.im_change_group_desc);
        tvTextCount.setText(wordSize);
        etGroupDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the label from the whole text after each edit, so pasting or deleting
                // many characters at once still gives the right count.
                String wordSize = String.valueOf(etGroupDesc.getText().toString().length()) + getString(R.string.im_change_group_desc);
                tvTextCount.setText(wordSize);
            }
        });
    }
}
