package com.bellelin.imm.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moving the shared call video views between screens.
 */
public class DisplayUtils {

    /** Takes the view out of its parent, if it has one. */
    public static void detachFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Readies the view for a new container: detached, and filling it. */
    public static void adjustLayout(View view) {
        detachFromParent(view);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
