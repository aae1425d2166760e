package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture fitted into the view and lets the finger draw strokes over it in the selected
 * pen colour. Strokes are kept in picture coordinates, so the result has the picture's size.
 * Touching the picture broadcasts "com.bellelin.imm.lineTouch" so the screen can close its
 * colour panel.
 */
public class BABorderView extends View {
    private static final float STROKE_WIDTH = 8f;

    private final List<BAMarkPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private Bitmap image;
    private int penType = 0;
    private BAMarkPath current;

    public BABorderView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Shows the picture and drops the strokes drawn on the previous one.
     */
    public void setImageView(Bitmap bitmap) {
        image = bitmap;
        paths.clear();
        updateMatrix();
        invalidate();
    }

    /**
     * Shows the picture that already carries the strokes, so they are not drawn twice.
     */
    public void setCutoutImage(Bitmap bitmap) {
        setImageView(bitmap);
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            invalidate();
        }
    }

    /**
     * The picture with the strokes drawn on it, at the picture's size.
     */
    public Bitmap getResultBitmap() {
        int width = image != null ? image.getWidth() : Math.max(getWidth(), 1);
        int height = image != null ? image.getHeight() : Math.max(getHeight(), 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        drawContent(canvas);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    private void drawContent(Canvas canvas) {
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, null);
        }
        for (BAMarkPath path : paths) {
            paint.setColor(path.color);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getContext().sendBroadcast(new Intent("com.bellelin.imm.lineTouch")
                        .putExtra("isTouch", true));
                current = new BAMarkPath(penType);
                current.moveTo(point[0], point[1]);
                paths.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void updateMatrix() {
        matrix.reset();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        matrix.invert(inverse);
    }
}
