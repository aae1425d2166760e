/*
 * Binds BAFriendGroupingsActivity's two annotated view fields to the views in its layout and
 * routes clicks on the create-grouping text to the activity's onClick through a debouncing
 * listener. The constructor does all of the binding. unbind clears the fields and the listener,
 * and a second call throws.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BAFriendGroupingsActivity_ViewBinding implements Unbinder {
  private BAFriendGroupingsActivity target;

  private View viewTvCreateNewGrouping;

  public BAFriendGroupingsActivity_ViewBinding(final BAFriendGroupingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_create_new_grouping, "field 'tvCreateNewGrouping' and method 'onClick'");
    target.tvCreateNewGrouping = Utils.castView(view, R.id.tv_create_new_grouping, "field 'tvCreateNewGrouping'", TextView.class);
    // Kept here so unbind can still remove the click listener after the target's field has been
    // cleared.
    viewTvCreateNewGrouping = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.rvFriendGroupingList = Utils.findRequiredViewAsType(source, R.id.lv_friend_grouping_list, "field 'rvFriendGroupingList'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    BAFriendGroupingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCreateNewGrouping = null;
    target.rvFriendGroupingList = null;

    viewTvCreateNewGrouping.setOnClickListener(null);
    viewTvCreateNewGrouping = null;
  }
}
