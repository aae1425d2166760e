/*
 * Binds the join, delete and invite buttons into the activity's fields. It sends each button's
 * clicks to the activity's onClick through a DebouncingOnClickListener. unbind clears the fields
 * and detaches the listeners.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAMeetingDetailActivity_ViewBinding implements Unbinder {
  private BAMeetingDetailActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the target fields
   * are nulled.
   */
  private View joinClickView;
  private View deleteClickView;
  private View inviteClickView;

  public BAMeetingDetailActivity_ViewBinding(BAMeetingDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. castView then throws if the
    // view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_meeting_join, "field 'btnMeetingJoin' and method 'onClick'");
    target.btnMeetingJoin = Utils.castView(view, R.id.btn_meeting_join, "field 'btnMeetingJoin'", Button.class);
    joinClickView = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks on debounced views until the
    // main thread has handled the current one. This stops a double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_meeting_delete, "field 'btnMeetingDelete' and method 'onClick'");
    target.btnMeetingDelete = Utils.castView(view, R.id.btn_meeting_delete, "field 'btnMeetingDelete'", Button.class);
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_meeting_invite, "field 'btnMeetingInvite' and method 'onClick'");
    target.btnMeetingInvite = Utils.castView(view, R.id.btn_meeting_invite, "field 'btnMeetingInvite'", Button.class);
    inviteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BAMeetingDetailActivity target = this.target;
    // target is nulled by the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMeetingJoin = null;
    target.btnMeetingDelete = null;
    target.btnMeetingInvite = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the activity.
    joinClickView.setOnClickListener(null);
    joinClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    inviteClickView.setOnClickListener(null);
    inviteClickView = null;
  }
}
