/*
 * Binding for the password screen. The constructor finds the old, new and confirm fields, all
 * required, in the root view and stores them on the activity. unbind clears the target reference
 * first and then sets the three fields to null, so a second call throws IllegalStateException. The
 * quoted field names are used only in the error raised when a view is missing.
 */
package com.bellelin.imm.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAClearTextView;

public class BAModifyPasswordActivity_ViewBinding implements Unbinder {
  private BAModifyPasswordActivity target;

  public BAModifyPasswordActivity_ViewBinding(BAModifyPasswordActivity target, View source) {
    this.target = target;

    target.actOldPassword = Utils.findRequiredViewAsType(source, R.id.act_old_password, "field 'actOldPassword'", BAClearTextView.class);
    target.actNewPassword = Utils.findRequiredViewAsType(source, R.id.act_new_password, "field 'actNewPassword'", BAClearTextView.class);
    target.actConfirmPassword = Utils.findRequiredViewAsType(source, R.id.act_confirm_password, "field 'actConfirmPassword'", BAClearTextView.class);
  }

  @Override
  public void unbind() {
    BAModifyPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actOldPassword = null;
    target.actNewPassword = null;
    target.actConfirmPassword = null;
  }
}
