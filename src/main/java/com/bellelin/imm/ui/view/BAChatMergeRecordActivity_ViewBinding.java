/*
 * Binds the record list and the title text view of BAChatMergeRecordActivity by id from the root
 * view. unbind nulls both fields and throws if called a second time.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAChatMergeRecordActivity_ViewBinding implements Unbinder {
  private BAChatMergeRecordActivity target;

  public BAChatMergeRecordActivity_ViewBinding(BAChatMergeRecordActivity target, View source) {
    this.target = target;

    // Both lookups are required, so the layout must contain these two ids.
    target.rvChatRecord = Utils.findRequiredViewAsType(source, R.id.rv_chatRecord, "field 'rvChatRecord'", RecyclerView.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'titleName'", TextView.class);
  }

  @Override
  public void unbind() {
    BAChatMergeRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvChatRecord = null;
    target.titleName = null;
  }
}
