/*
 * Looks up the activity's tip TextView and message RecyclerView inside the given root view,
 * assigns them to its fields, and clears those fields again on unbind.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BASearchMsgActivity_ViewBinding implements Unbinder {

    private BASearchMsgActivity target;

    public BASearchMsgActivity_ViewBinding(BASearchMsgActivity target, View view) {
        this.target = target;

        target.tvTip = Utils.findRequiredViewAsType(view, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.rvMsgList = Utils.findRequiredViewAsType(view, R.id.rv_meg_list, "field 'rvMsgList'", RecyclerView.class);
    }


    @Override
    public void unbind() {
        BASearchMsgActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of silently nulling the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTip = null;
        target.rvMsgList = null;
    }
}
