/*
 * Child container that scales each child to a 480:640 (3:4) portrait ratio. The child fills the
 * parent completely, and the parent is centred over it. `onMeasure` sizes each child, and
 * `onLayout` then centres it.
 */
package com.bellelin.imm.av.view;

import android.content.Context;
import android.view.View;

/**
 * 显示用户视频视图的容器类
 */
public class BALocalUserView extends BAUserView {
    public BALocalUserView(Context context) {
        super(context);
    }

    /**
     * The child always covers the parent and overflows in one direction. For example, a 1080x1920
     * parent fails the width test (691200 > 921600 is false), so the child gets 480*1920/640 =
     * 1440 wide by 1920 high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size skips child measuring.
        if (parentHeight == 0 || parentWidth == 0) {
            return;
        } else {
            int childCount = this.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View childView = this.getChildAt(i);
                // The width governs when the parent is wider than the 480:640 ratio.
                if (parentWidth * 640 > parentHeight * 480) {
                    int tempHeight = 640 * parentWidth / 480;
                    if (tempHeight == 0) {
                        tempHeight = 1;
                    }
                    // Adding `MeasureSpec.EXACTLY` to the size packs the mode bits into the spec,
                    // so the child must take exactly this size.
                    childView.measure(parentWidth + MeasureSpec.EXACTLY, tempHeight + MeasureSpec.EXACTLY);
                } else {
                    int tempWidth = 480 * parentHeight / 640;
                    if (tempWidth == 0) {
                        tempWidth = 1;
                    }
                    childView.measure(tempWidth + MeasureSpec.EXACTLY, parentHeight + MeasureSpec.EXACTLY);
                }
            }

        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // `super.onLayout` runs first, and each child is then repositioned, overriding wherever
        // the superclass placed it.
        super.onLayout(changed, left, top, right, bottom);
        int childCount = this.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            int parentWidth = right - left;
            int parentHeight = bottom - top;
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // Positions are relative to this view. In the 1440x1920 child in a 1080-wide parent
            // case, left is (1080-1440)/2 = -180, so the child overhangs both sides by 180 px.
            child.layout((parentWidth - childWidth) / 2, (parentHeight - childHeight) / 2, (parentWidth + childWidth) / 2, (parentHeight + childHeight) / 2);
        }

    }

}
