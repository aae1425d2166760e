/*
 * Binding for the note screen. The constructor takes the required note field and length label from
 * the root view and stores them on the activity. unbind clears the target reference before setting
 * both fields to null, so a second call throws IllegalStateException instead of running twice.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAModifyNoteActivity_ViewBinding implements Unbinder {
  private BAModifyNoteActivity target;

  public BAModifyNoteActivity_ViewBinding(BAModifyNoteActivity target, View source) {
    this.target = target;

    target.etChangeNoteEdit = Utils.findRequiredViewAsType(source, R.id.et_change_note_edit, "field 'etChangeNoteEdit'", EditText.class);
    target.tvChangeNoteLength = Utils.findRequiredViewAsType(source, R.id.tv_change_note_length, "field 'tvChangeNoteLength'", TextView.class);
  }

  @Override
  public void unbind() {
    BAModifyNoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etChangeNoteEdit = null;
    target.tvChangeNoteLength = null;
  }
}
