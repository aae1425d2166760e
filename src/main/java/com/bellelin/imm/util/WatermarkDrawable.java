/*
 * A Drawable that tiles a block of text lines across its bounds in translucent grey, rotated by a
 * fixed angle. Alternate rows are shifted by one text width. The constructor only stores its
 * inputs, all the work happens in draw, and setAlpha and setColorFilter do nothing.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.List;

public class WatermarkDrawable extends Drawable {
    private Paint paint = new Paint();
    private Context context;
    private List<String> texts;
    private int rotation;
    private int textSize;

    public WatermarkDrawable(Context context, List<String> texts, int rotation, int textSize) {
        this.texts = texts;
        this.context = context;
        this.rotation = rotation;
        this.textSize = textSize;
    }

    @Override
    public void draw(Canvas canvas) {
        // The right and bottom edges serve as the width and height.
        int width = getBounds().right;
        int height = getBounds().bottom;
        canvas.drawColor(Color.parseColor("#00000000"));
        paint.setColor(Color.parseColor("#50AEAEAE"));
        paint.setAntiAlias(true);
        paint.setTextSize(spToPx(context, textSize));
        canvas.save();
        // The rotation is about the canvas origin. Starting each row at -width lets rows extend
        // one full width left of the bounds.
        canvas.rotate(rotation);
        // Only the first text line's width sets the horizontal step.
        float textWidth = paint.measureText(texts.get(0));
        int startY = height / 10;
        int currentY = startY;
        int index = 0;
        int line = 50;
        int space = 80;
        while (currentY <= height) {
            // Example: textWidth 100 and width 500 make even rows start at -500 and odd rows at
            // -400. Each step is 200, so copies are one text width apart and rows interleave.
            float currentX = -width + (index % 2) * textWidth;
            while (currentX < width) {
                int txtSpace = 0;
                for (String text: texts) {
                    canvas.drawText(text, currentX, currentY + txtSpace, paint);
                    txtSpace = txtSpace + line;
                }
                currentX = currentX + 2 * textWidth;
            }
            index++;
            // Row step is height / 10 + 80. For a height of 1000, rows fall at y = 100, 280, 460
            // and so on.
            currentY = currentY + startY + space;
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Adds 0.5 before truncating to round. For example, 13 sp at scaledDensity 3 gives 39.5, which
     * becomes 39.
     */
    public static int spToPx(Context c, float sp) {
        float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
