package com.bellelin.imm.av.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container of one call participant's video view.
 */
public class BAUserView extends FrameLayout {
    public BAUserView(Context context) {
        super(context);
    }
}
