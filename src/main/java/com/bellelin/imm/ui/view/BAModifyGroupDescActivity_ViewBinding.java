/*
 * Looks up the description edit field and the character-count label by ID in the root view and
 * stores them in the group description activity's fields, throwing if either is missing or of the
 * wrong type. Unbinding nulls both fields, and a second unbind throws.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAModifyGroupDescActivity_ViewBinding implements Unbinder {
  private BAModifyGroupDescActivity target;

  public BAModifyGroupDescActivity_ViewBinding(BAModifyGroupDescActivity target, View source) {
    this.target = target;

    target.etGroupDesc = Utils.findRequiredViewAsType(source, R.id.et_group_desc, "field 'etGroupDesc'", EditText.class);
    target.tvTextCount = Utils.findRequiredViewAsType(source, R.id.tv_text_count, "field 'tvTextCount'", TextView.class);
  }

  @Override
  public void unbind() {
    BAModifyGroupDescActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGroupDesc = null;
    target.tvTextCount = null;
  }
}
