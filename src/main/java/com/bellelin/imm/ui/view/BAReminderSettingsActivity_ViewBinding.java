/*
 * Sets the two @BindView fields of BAReminderSettingsActivity from the given view, and unbind sets
 * them back to null. Calling unbind a second time throws, because the target has already been
 * cleared.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAReminderSettingsActivity_ViewBinding implements Unbinder {
  private BAReminderSettingsActivity target;

  public BAReminderSettingsActivity_ViewBinding(BAReminderSettingsActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageView, and the message names the
    // field.
    target.ivSoundSwitcher = Utils.findRequiredViewAsType(source, R.id.iv_sound_switcher, "field 'ivSoundSwitcher'", ImageView.class);
    target.ivVibrateSwitcher = Utils.findRequiredViewAsType(source, R.id.iv_vibrate_switcher, "field 'ivVibrateSwitcher'", ImageView.class);
  }

  @Override
  public void unbind() {
    BAReminderSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSoundSwitcher = null;
    target.ivVibrateSwitcher = null;
  }
}
