/*
 * Looks up the mass_msg_list_view RecyclerView in the layout and stores it in the activity's
 * field, then clears it on unbind. findRequiredViewAsType throws if the view is missing or is not
 * a RecyclerView.
 */
package com.bellelin.imm.ui.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAMassMsgListActivity_ViewBinding implements Unbinder {
  private BAMassMsgListActivity target;

  public BAMassMsgListActivity_ViewBinding(BAMassMsgListActivity target, View source) {
    this.target = target;

    target.massMsgListView = Utils.findRequiredViewAsType(source, R.id.mass_msg_list_view, "field 'massMsgListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BAMassMsgListActivity target = this.target;
    // target is nulled on the first unbind, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.massMsgListView = null;
  }
}
