/*
 * Connects BAChatTextSizeSettingActivity to its layout. The three check images and three rows are
 * looked up by id and assigned to the activity's fields, and each row gets a click listener that
 * forwards to the activity's onClick. The row views are also kept in this object's own fields, so
 * unbind can still remove their listeners after the activity's fields are nulled.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAChatTextSizeSettingActivity_ViewBinding implements Unbinder {
  private BAChatTextSizeSettingActivity target;

  private View viewTextSizeSmall;

  private View viewTextSizeNormal;

  private View viewTextSizeBig;

  public BAChatTextSizeSettingActivity_ViewBinding(final BAChatTextSizeSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.ivTextSizeSmall = Utils.findRequiredViewAsType(source, R.id.iv_text_size_small, "field 'ivTextSizeSmall'", ImageView.class);
    // Looked up once as a plain View, so the same reference serves the cast field, the listener
    // and the later unbind.
    view = Utils.findRequiredView(source, R.id.ll_text_size_small, "field 'llTextSizeSmall' and method 'onClick'");
    target.llTextSizeSmall = Utils.castView(view, R.id.ll_text_size_small, "field 'llTextSizeSmall'", LinearLayout.class);
    viewTextSizeSmall = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat taps and passes the rest to
    // doClick. doClick calls the activity's onClick with the tapped row, whose id picks the branch
    // there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivTextSizeNormal = Utils.findRequiredViewAsType(source, R.id.iv_text_size_normal, "field 'ivTextSizeNormal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_text_size_normal, "field 'llTextSizeNormal' and method 'onClick'");
    target.llTextSizeNormal = Utils.castView(view, R.id.ll_text_size_normal, "field 'llTextSizeNormal'", LinearLayout.class);
    viewTextSizeNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivTextSizeBig = Utils.findRequiredViewAsType(source, R.id.iv_text_size_big, "field 'ivTextSizeBig'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_text_size_big, "field 'llTextSizeBig' and method 'onClick'");
    target.llTextSizeBig = Utils.castView(view, R.id.ll_text_size_big, "field 'llTextSizeBig'", LinearLayout.class);
    viewTextSizeBig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BAChatTextSizeSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws instead of touching the fields again.
    this.target = null;

    target.ivTextSizeSmall = null;
    target.llTextSizeSmall = null;
    target.ivTextSizeNormal = null;
    target.llTextSizeNormal = null;
    target.ivTextSizeBig = null;
    target.llTextSizeBig = null;

    // Listeners are removed through the kept references because the activity's row fields have
    // already been set to null above.
    viewTextSizeSmall.setOnClickListener(null);
    viewTextSizeSmall = null;
    viewTextSizeNormal.setOnClickListener(null);
    viewTextSizeNormal = null;
    viewTextSizeBig.setOnClickListener(null);
    viewTextSizeBig = null;
  }
}
