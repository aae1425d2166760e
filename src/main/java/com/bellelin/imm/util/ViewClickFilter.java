/*
 * Click debouncing. The last accepted click time is stored as a tag on the view, keyed by its own
 * id, and a click within delay ms of it counts as fast.
 */
package com.bellelin.imm.util;

import android.view.View;

public class ViewClickFilter {
    public static boolean isFastClick(View v) {
        return isFastClick(v, 1000L);
    }

    public static boolean isFastClick(View v, long delay) {
        long time = System.currentTimeMillis();
        boolean isFast = false;
        Object tag = v.getTag(v.getId());
        if (tag == null) {
            v.setTag(v.getId(), time);
            return false;
        } else {
            if (time - ((Long) tag) < delay) {
                isFast = true;
            }
            // Fast clicks leave the stored time unchanged. With 1000 ms, clicks at 0, 600 and 1100
            // give false, true, false.
            if (!isFast) {
                v.setTag(v.getId(), time);
            }
            return isFast;
        }
    }
}
