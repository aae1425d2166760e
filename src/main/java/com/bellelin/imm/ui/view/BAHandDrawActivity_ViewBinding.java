/*
 * Connects the four hand-draw buttons to BAHandDrawActivity.onClick and disconnects them again.
 * The constructor finds each view by id in the source view and gives it a debouncing listener that
 * forwards the click to target. unbind removes those listeners and drops the view and target
 * references.
 */
package com.bellelin.imm.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAHandDrawActivity_ViewBinding implements Unbinder {
  private BAHandDrawActivity target;

  private View undoPathView;

  private View sendResultView;

  private View saveResultView;

  private View penView;

  public BAHandDrawActivity_ViewBinding(final BAHandDrawActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the bound method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.undo_path, "method 'onClick'");
    undoPathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_result, "method 'onClick'");
    sendResultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_result, "method 'onClick'");
    saveResultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pen, "method 'onClick'");
    penView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks the bindings as cleared, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    undoPathView.setOnClickListener(null);
    undoPathView = null;
    sendResultView.setOnClickListener(null);
    sendResultView = null;
    saveResultView.setOnClickListener(null);
    saveResultView = null;
    penView.setOnClickListener(null);
    penView = null;
  }
}
