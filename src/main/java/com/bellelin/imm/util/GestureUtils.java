/*
 * Two-finger helpers. spacing returns the distance between the first two pointers, or 0 unless
 * exactly two pointers are down. midPoint returns the average position of pointers 0 and 1.
 */
package com.bellelin.imm.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GestureUtils {

    public static float spacing(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return 0;
        }
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static PointF midPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }
}
