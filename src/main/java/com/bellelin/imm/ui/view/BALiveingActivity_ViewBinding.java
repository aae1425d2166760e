/*
 * Holds the three layout views an activity of type T shows video and function bars in, tying them
 * to that activity. The constructor looks each one up in the source view by id and stores it in
 * the target's field. unbind later clears those fields.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BALiveingActivity_ViewBinding<T extends BALiveingActivity> implements Unbinder {
    protected T target;

    public BALiveingActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not of the
        // given class, so a layout change fails here at bind time.
        target.flVideoContent = Utils.findRequiredViewAsType(source, R.id.fl_videoContent, "field \'flVideoContent\'", FrameLayout.class);
        target.llAvFunction = Utils.findRequiredViewAsType(source, R.id.ll_av_bottom_function, "field \'llAvFunction\'", LinearLayout.class);
        target.ll_av_top_function = Utils.findRequiredViewAsType(source, R.id.ll_av_top_function, "field \'ll_av_top_function\'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails fast because target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.flVideoContent = null;
        target.llAvFunction = null;
        target.ll_av_top_function = null;

        this.target = null;
    }
}
