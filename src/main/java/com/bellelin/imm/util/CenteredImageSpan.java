/*
 * An ImageSpan that centres its drawable vertically in the text line. getSize rewrites the line's
 * font metrics so the line height follows the drawable's height. draw then translates the canvas
 * so the drawable sits midway between the line's top and bottom. Both methods swallow any
 * exception.
 */
package com.bellelin.imm.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan items are vertically aligned with the baseline by default; this
 * subclass aligns them with the center text line instead.
 *
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public int getVerticalAlignment() {
        return super.getVerticalAlignment();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.style.ReplacementSpan#getSize(android.graphics.Paint,
     * java.lang.CharSequence, int, int,
     * android.graphics.Paint.FontMetricsInt)
     */
    @Override
    public int getSize(Paint mPaint, CharSequence text, int start, int end,
            FontMetricsInt fm) {
        // Fallback advance width, returned when reading the drawable or its bounds throws.
        int bw = 20;
        try {
            Drawable d = getDrawable();
            Rect r = d.getBounds();
            if (fm != null) {
                FontMetricsInt fmPaint = mPaint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = r.bottom - r.top;
                // Example: drawable height 40 and font height 32 give top 12 and bottom 28. The
                // ascent becomes -28 and the descent 12, so the line spans 40 px, the same as the
                // drawable, and the baseline sits a quarter font height below the line's middle.
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            // The drawable's right bound is used as the span's width.
            bw = r.right;
        } catch (Exception e) {
        }

        return bw;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.style.ReplacementSpan#draw(android.graphics.Canvas,
     * java.lang.CharSequence, int, int, float, int, int, int,
     * android.graphics.Paint)
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint mPaint) {
        try {
            Drawable b = getDrawable();
            // save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            // Example: top 0, bottom 50 and drawable bottom 40 give transY (10 / 2) + 0 = 5,
            // leaving 5 px above and below the image.
            int transY = bottom - top - b.getBounds().bottom;
            transY = transY / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
        }
    }

}
