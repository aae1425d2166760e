/*
 * Binds nine view fields of BAAttachDetailActivity to child views of a source view and releases
 * them on unbind. The constructor looks up each view by id and casts it to its field type.
 * unbind() then nulls both the stored target and every bound field, and it can succeed only once
 * per binding.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAAttachDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity between construction and unbind; null afterwards, which is how a repeated
     * unbind is detected.
     */
    private BAAttachDetailActivity target;

    public BAAttachDetailActivity_ViewBinding(BAAttachDetailActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another class fails here, and the
        // quoted field description names the failing field in the error. tvStopBtn is bound as an
        // ImageView, so its field type must match.
        target.ivAttachTypeIcon = Utils.findRequiredViewAsType(source, R.id.iv_attach_type_icon, "field 'ivAttachTypeIcon'", ImageView.class);
        target.tvAttachName = Utils.findRequiredViewAsType(source, R.id.tv_attach_name, "field 'tvAttachName'", TextView.class);
        target.tvAttachSize = Utils.findRequiredViewAsType(source, R.id.tv_attach_size, "field 'tvAttachSize'", TextView.class);
        target.tvAttachDetailInfo = Utils.findRequiredViewAsType(source, R.id.tv_attach_detail_info, "field 'tvAttachDetailInfo'", TextView.class);
        target.tvStopBtn = Utils.findRequiredViewAsType(source, R.id.tv_stop_btn, "field 'tvStopBtn'", ImageView.class);
        target.tvProgressInfo = Utils.findRequiredViewAsType(source, R.id.tv_progress_info, "field 'tvProgressInfo'", TextView.class);
        target.pbProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress_bar, "field 'pbProgressBar'", ProgressBar.class);
        target.llProgressInfo = Utils.findRequiredViewAsType(source, R.id.ll_progress_info, "field 'llProgressInfo'", RelativeLayout.class);
        target.tvAttachStatus = Utils.findRequiredViewAsType(source, R.id.tv_attach_status, "field 'tvAttachStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        BAAttachDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored target is cleared before the fields, so a second unbind call throws even
        // though the activity still exists.
        this.target = null;

        target.ivAttachTypeIcon = null;
        target.tvAttachName = null;
        target.tvAttachSize = null;
        target.tvAttachDetailInfo = null;
        target.tvStopBtn = null;
        target.tvProgressInfo = null;
        target.pbProgressBar = null;
        target.llProgressInfo = null;
        target.tvAttachStatus = null;
    }
}
