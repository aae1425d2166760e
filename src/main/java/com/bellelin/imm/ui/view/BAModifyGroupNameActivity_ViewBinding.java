/*
 * Binding for the rename screen. The constructor finds the required name field in the given root
 * view and stores it on the activity, and unbind clears it; a second unbind throws
 * IllegalStateException.
 */
package com.bellelin.imm.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAClearEditText;

public class BAModifyGroupNameActivity_ViewBinding implements Unbinder {
  private BAModifyGroupNameActivity target;

  public BAModifyGroupNameActivity_ViewBinding(BAModifyGroupNameActivity target, View source) {
    this.target = target;

    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", BAClearEditText.class);
  }

  @Override
  public void unbind() {
    BAModifyGroupNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGroupName = null;
  }
}
