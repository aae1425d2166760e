/*
 * Wires BACreateGroupActivity's views through ButterKnife. The constructor looks up the picture,
 * the name input and the Next button in source, stores them in the target's fields, and routes
 * clicks on the picture and on Next to target.onClick through a DebouncingOnClickListener. unbind
 * clears those fields and listeners; a second call throws IllegalStateException because target is
 * already null.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BACreateGroupActivity_ViewBinding implements Unbinder {
  private BACreateGroupActivity target;

  /**
   * Kept so that unbind can remove the click listeners after the target's fields have been
   * cleared.
   */
  private View groupPicView;

  private View nextStepView;

  public BACreateGroupActivity_ViewBinding(final BACreateGroupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from source. The description string names the
    // field and method for that error.
    view = Utils.findRequiredView(source, R.id.iv_group_pic, "field 'ivGroupPic' and method 'onClick'");
    target.ivGroupPic = Utils.castView(view, R.id.iv_group_pic, "field 'ivGroupPic'", ImageView.class);
    groupPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etGroupNameInput = Utils.findRequiredViewAsType(source, R.id.et_group_name_input, "field 'etGroupNameInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'onClick'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BACreateGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGroupPic = null;
    target.etGroupNameInput = null;
    target.btnNextStep = null;

    groupPicView.setOnClickListener(null);
    groupPicView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
