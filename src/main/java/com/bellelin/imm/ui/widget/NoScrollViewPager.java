/*
 * A ViewPager that ignores swipes unless setScrollable(true) is called, and that always switches
 * pages without the scrolling animation.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不可滑动的ViewPager，切换页面时无动画
 */
public class NoScrollViewPager extends ViewPager {

	private boolean scrollable = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while not scrollable lets touches reach the page's children and keeps
		// the pager from starting a drag.
		return scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 不触发viewpager的scroll事件
		return scrollable;
	}

	@Override
	public void setCurrentItem(int item) {
		// Forwards with smoothScroll false, so page changes jump straight to the target.
		super.setCurrentItem(item, false);
	}
}
