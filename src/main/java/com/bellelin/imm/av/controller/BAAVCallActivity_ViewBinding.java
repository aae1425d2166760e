/*
 * Copies six view references from a root view into fields of a call activity, and clears them
 * again on unbind. The constructor looks up each view by resource id with Butter Knife's
 * findRequiredViewAsType, which fails if a view is absent or has another type. unbind() can run
 * only once per binding.
 */
package com.bellelin.imm.av.controller;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAAVCallActivity_ViewBinding<T extends BAAVCallActivity> implements Unbinder {
    protected T target;

    /**
     * Every lookup must succeed before the constructor returns, so the layout behind source must
     * contain all six ids.
     */
    public BAAVCallActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.flVideoContent = Utils.findRequiredViewAsType(source, R.id.fl_videoContent, "field 'flVideoContent'", FrameLayout.class);
        target.ivUserPhoto = Utils.findRequiredViewAsType(source, R.id.iv_user_photo, "field 'ivUserPhoto'", ImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvStatusTip = Utils.findRequiredViewAsType(source, R.id.tv_status_tip, "field 'tvStatusTip'", TextView.class);
        target.llUserInfos = Utils.findRequiredViewAsType(source, R.id.ll_user_infos, "field 'llUserInfos'", LinearLayout.class);
        target.llAvFunction = Utils.findRequiredViewAsType(source, R.id.ll_av_bottom_function, "field 'llAvFunction'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind() reaches here because target was nulled below, and it throws rather
        // than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.flVideoContent = null;
        target.ivUserPhoto = null;
        target.tvUserName = null;
        target.tvStatusTip = null;
        target.llUserInfos = null;
        target.llAvFunction = null;

        // Dropping the reference lets the activity be collected and arms the double-unbind check
        // above.
        this.target = null;
    }
}
