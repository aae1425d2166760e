/*
 * Looks up rv_member_list in the source view and assigns it to the activity's rvMemberList. unbind
 * clears that field, and a second unbind throws IllegalStateException.
 */
package com.bellelin.imm.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BAGroupMembersActivity_ViewBinding implements Unbinder {
  private BAGroupMembersActivity target;

  public BAGroupMembersActivity_ViewBinding(BAGroupMembersActivity target, View source) {
    this.target = target;

    target.rvMemberList = Utils.findRequiredViewAsType(source, R.id.rv_member_list, "field 'rvMemberList'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    BAGroupMembersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMemberList = null;
  }
}
