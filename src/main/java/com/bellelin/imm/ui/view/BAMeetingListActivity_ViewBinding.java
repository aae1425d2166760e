/*
 * Attaches the meeting list activity's list view and empty-state text view to its fields by
 * looking each up by ID in the given root view, and clears them again on unbind. A missing view,
 * or one of the wrong type, makes the lookup throw.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BAMeetingListActivity_ViewBinding implements Unbinder {
  private BAMeetingListActivity target;

  public BAMeetingListActivity_ViewBinding(BAMeetingListActivity target, View source) {
    this.target = target;

    target.llMeetingList = Utils.findRequiredViewAsType(source, R.id.ll_meeting_list, "field 'llMeetingList'", SwipeRecyclerView.class);
    target.tvMeetingEmptyInfo = Utils.findRequiredViewAsType(source, R.id.tv_meeting_empty_info, "field 'tvMeetingEmptyInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    BAMeetingListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMeetingList = null;
    target.tvMeetingEmptyInfo = null;
  }
}
