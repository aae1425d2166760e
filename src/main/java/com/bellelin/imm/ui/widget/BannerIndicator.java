/*
 * Draws a centred row of dots for a carousel, filling the dot at position with activeColor and the
 * others with normalColor. setNumber sets the dot count and hides the view for one dot or none;
 * setPosition moves the highlight, and both trigger a redraw.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bellelin.imm.R;

/**
 * 轮播条,下标
 */
public class BannerIndicator extends View {

	private float dotRadius;
	private float dotSpacing;
	private int activeColor;
	private int normalColor;
	private int position = 0;
	private int count;
	private Paint paint = new Paint();

	public BannerIndicator(Context context) {
		this(context, null);
	}

	public BannerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// Attributes are read by index within the BannerIndicator styleable; the fallback radius 5
		// and spacing 20 are used as raw pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
		activeColor = a.getColor(0, Color.BLACK);
		normalColor = a.getColor(3, Color.GRAY);
		dotRadius = a.getDimension(1, 5);
		dotSpacing = a.getDimension(2, 20);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division, so an odd width rounds down before the float conversion.
		float centerX = getWidth() / 2;

		// The row is 2·radius·count plus spacing·(count−1) wide, centred on centerX. With 3 dots,
		// radius 5 and spacing 20 it is 70 px wide, and the dot centres sit 5, 35 and 65 px from
		// left.
		float left = centerX - (2 * dotRadius * count + dotSpacing * (count - 1)) / 2f;
		canvas.save();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				paint.setColor(activeColor);
			} else {
				paint.setColor(normalColor);
			}
			canvas.drawCircle(left + (2 * i + 1) * dotRadius + i * dotSpacing, getHeight() / 2, dotRadius, paint);
		}
		canvas.restore();
	}

	/**
	 * 轮播条数大于1有显示响应，否则没有
	 */
	public void setNumber(int count) {
		this.count = count;
		if (count <= 1) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}
}
