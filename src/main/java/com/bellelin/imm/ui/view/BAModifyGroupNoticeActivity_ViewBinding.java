/*
 * Binding for the announcement screen. The constructor finds the required text box and counter in
 * the root view and assigns them to the activity's package-visible fields. unbind drops the target
 * before setting both fields to null, so a second unbind throws IllegalStateException.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAModifyGroupNoticeActivity_ViewBinding implements Unbinder {
  private BAModifyGroupNoticeActivity target;

  public BAModifyGroupNoticeActivity_ViewBinding(BAModifyGroupNoticeActivity target,
      View source) {
    this.target = target;

    target.etGroupNote = Utils.findRequiredViewAsType(source, R.id.et_group_desc, "field 'etGroupNote'", EditText.class);
    target.tvTextCount = Utils.findRequiredViewAsType(source, R.id.tv_text_count, "field 'tvTextCount'", TextView.class);
  }

  @Override
  public void unbind() {
    BAModifyGroupNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGroupNote = null;
    target.tvTextCount = null;
  }
}
