/*
 * Attaches the members screen's swipe-menu list to its field by looking up the list ID in the root
 * view, which throws if the view is absent or of another type. Unbind nulls the field and throws
 * on a second call.
 */
package com.bellelin.imm.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BAMeetingMembersActivity_ViewBinding implements Unbinder {
  private BAMeetingMembersActivity target;

  public BAMeetingMembersActivity_ViewBinding(BAMeetingMembersActivity target, View source) {
    this.target = target;

    target.smMeetingMemberView = Utils.findRequiredViewAsType(source, R.id.ll_meeting_list, "field 'smMeetingMemberView'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    BAMeetingMembersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smMeetingMemberView = null;
  }
}
