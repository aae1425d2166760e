/*
 * Binds the confirmation screen's phone, code, timer and confirm views to the activity's fields,
 * and routes clicks on the timer and confirm buttons to its single onClick handler. The two
 * clickable views are also kept here so that unbind can detach their listeners before the fields
 * are nulled. A second unbind throws.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAClearTextView;

public class BAMessageConfirmationActivity_ViewBinding implements Unbinder {
  private BAMessageConfirmationActivity target;

  /**
   * Held only so that unbind can remove the click listener from the timer button.
   */
  private View timerView;

  private View sureView;

  public BAMessageConfirmationActivity_ViewBinding(final BAMessageConfirmationActivity target,
      View source) {
    this.target = target;

    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.mc_phone, "field 'phoneNumber'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.mc_code, "field 'code'", BAClearTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.mc_timer, "field 'timerBtn' and method 'onClick'");
    target.timerBtn = Utils.castView(view, R.id.mc_timer, "field 'timerBtn'", Button.class);
    timerView = view;
    // This debounced listener forwards a click to the activity's onClick with the clicked view,
    // which switches on its ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'sureBtn' and method 'onClick'");
    target.sureBtn = Utils.castView(view, R.id.btn_sure, "field 'sureBtn'", Button.class);
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BAMessageConfirmationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumber = null;
    target.code = null;
    target.timerBtn = null;
    target.sureBtn = null;

    // Detaching the listeners drops their references to the activity, whose fields were just
    // cleared.
    timerView.setOnClickListener(null);
    timerView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
