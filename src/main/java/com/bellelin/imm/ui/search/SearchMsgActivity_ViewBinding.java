/*
 * Wires SearchMsgActivity's tvTip and rvMsgList to their views under a given root and clears them
 * again on unbind.
 */
package com.bellelin.imm.ui.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class SearchMsgActivity_ViewBinding implements Unbinder {
  private SearchMsgActivity target;

  public SearchMsgActivity_ViewBinding(SearchMsgActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the ID is missing or the
    // view has the wrong type.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.rvMsgList = Utils.findRequiredViewAsType(source, R.id.rv_meg_list, "field 'rvMsgList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchMsgActivity target = this.target;
    // A second unbind call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip = null;
    target.rvMsgList = null;
  }
}
