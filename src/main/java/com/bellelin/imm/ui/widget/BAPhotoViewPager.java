package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of zoomable photos. A pinch inside a page can hand the pager pointer indexes it no longer
 * tracks; such a gesture is left to the page instead of failing.
 */
public class BAPhotoViewPager extends ViewPager {
    public BAPhotoViewPager(Context context) {
        super(context);
    }

    public BAPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
