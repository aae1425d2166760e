/*
 * Connects BAAboutActivity's three view fields to the views in its layout and clears them again.
 * The constructor looks up each id in source as a required view of the stated type. unbind drops
 * the target and nulls the fields; a second call throws IllegalStateException.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAAboutActivity_ViewBinding implements Unbinder {
  private BAAboutActivity target;

  public BAAboutActivity_ViewBinding(BAAboutActivity target, View source) {
    this.target = target;

    // The quoted field name is used to describe a missing or mismatched view in the resulting
    // error.
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.llCurrentVersion = Utils.findRequiredViewAsType(source, R.id.ll_current_version, "field 'llCurrentVersion'", LinearLayout.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    BAAboutActivity target = this.target;
    // The target is nulled before the fields are cleared, so any later unbind call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAppVersion = null;
    target.llCurrentVersion = null;
    target.ivLogo = null;
  }
}
