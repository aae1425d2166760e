/*
 * Screen for editing the signed-in user's own note. The user record is loaded from the local store
 * by the configured user id. A text watcher updates a length counter and shows the save button
 * only while the text differs from the stored note. Saving happens from the button, or from the
 * dialog shown when back is pressed with changes, and both go through saveNote. saveNote updates
 * the in-memory user and sends the note as a custom message, and a return of 0 counts as success
 * and closes the screen.
 */
package com.bellelin.imm.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

import java.util.HashMap;
import java.util.Map;

public class BAModifyNoteActivity extends BABaseActivity {
    private BAUser user;

    @BindView(R.id.et_change_note_edit)
    EditText etChangeNoteEdit;
    @BindView(R.id.tv_change_note_length)
    TextView tvChangeNoteLength;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_change_note);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_change_note_title));

        titleName.setText(R.string.im_self_item_note);
        titleRightFun1.setText(R.string.im_text_save);
        titleRightFun1.setVisibility(View.VISIBLE);

        user = BADataHelper.getUserById(this, ImConfig.getInstance().getUserId());

        // The watcher is added before the field is filled, so the setText below triggers it once
        // and sets the counter and button state for the stored note.
        etChangeNoteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = String.valueOf(s.length());
                s1 += getString(R.string.im_change_note_limit);
                tvChangeNoteLength.setText(s1);

                // An equal text hides the save button with GONE, so it takes no space until the
                // text differs again.
                if (s.toString().equals(user.getNote())) {
                    titleRightFun1.setVisibility(View.GONE);
                } else {
                    titleRightFun1.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only a non-empty note is loaded. Otherwise the field stays empty and the watcher does
        // not run at this point.
        if (!TextUtils.isEmpty(user.getNote())) {
            etChangeNoteEdit.setText(EmojiManager.getInstance().parseEmoji(user.getNote()));
            etChangeNoteEdit.setSelection(user.getNote().length());
        }
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }

                final String note = etChangeNoteEdit.getText().toString();
                // An unchanged note is ignored without a message, since the watcher normally hides
                // the button in that state.
                if (!note.equals(user.getNote())) {
                    if (saveNote(note) == 0) {
                        titleRightFun1.setVisibility(View.INVISIBLE);
                        ToastUtils.showToastRes(R.string.im_text_save_ok);
                        finish();
                    } else {
                        ToastUtils.showToastRes(R.string.im_text_save_fail);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        final String note = etChangeNoteEdit.getText().toString();

        //备注没有被修改
        if (note.equals(user.getNote()) || (user.getNote() == null && note.equals(""))) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.im_modify_note_dialog).
                    setPositiveButton(R.string.im_text_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (saveNote(note) == 0) {
                                titleRightFun1.setVisibility(View.INVISIBLE);
                                ToastUtils.showToastRes(R.string.im_text_save_ok);
                                finish();
                            } else {
                                ToastUtils.showToastRes(R.string.im_text_save_fail);
                            }
                        }
                    }).
                    setNegativeButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Builds a one-entry map under the key "NOTE" and sends it to the user's own id. The user
     * object is updated first, so it holds the new note even when the send returns a nonzero code.
     */
    private int saveNote(String note) {
        Map<String, String> properties = new HashMap<String, String>(1);
        properties.put("NOTE", note);
        user.setNote(note);
        return BAIMManager.getInstance().sendCustomMessage(ImConfig.getInstance().getUserId(), properties);
    }
}
