/*
 * Connects BAContactsFragment's two view fields to views in the inflated layout by id, failing at
 * bind time if either is absent or of another type. unbind clears both fields, and a second unbind
 * throws IllegalStateException because target is already null.
 */
package com.bellelin.imm.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAContactsFragment_ViewBinding implements Unbinder {
  private BAContactsFragment target;

  public BAContactsFragment_ViewBinding(BAContactsFragment target, View source) {
    this.target = target;

    target.contactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.swipe_contacts_recyclerView, "field 'contactsRecyclerView'", RecyclerView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.contact_list_layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BAContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsRecyclerView = null;
    target.layout = null;
  }
}
