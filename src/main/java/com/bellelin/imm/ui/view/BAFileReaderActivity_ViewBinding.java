/*
 * Finds the R.id.fl_view FrameLayout in the source view and assigns it to the activity's
 * frameLayout field, failing if it is absent; unbind clears the field and the target reference.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BAFileReaderActivity_ViewBinding implements Unbinder {
    private BAFileReaderActivity target;

    public BAFileReaderActivity_ViewBinding(BAFileReaderActivity target, View source) {
        this.target = target;

        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fl_view, "field 'frameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BAFileReaderActivity target = this.target;
        // A second unbind throws here, because the first call cleared target.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.frameLayout = null;
    }
}
