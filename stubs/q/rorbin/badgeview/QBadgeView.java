// Stand-in for BadgeView (not served), with the members the app calls under their minified names:
// a(int) the number (0 hides the badge), a(x, y, isDp) the offset from the target's top-right
// corner, b(boolean) shadow, a(boolean) exact numbers (else above 99 shows "99+"), a(View) binds
// the badge to a target view, drawn in the target's overlay.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class QBadgeView extends View {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int number;
    private float offsetX;
    private float offsetY;
    private boolean exact;
    private View target;

    private final Drawable badge = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    private final OnLayoutChangeListener follow = (v, l, t, r, b, ol, ot, or, ob) -> badge.setBounds(0, 0, r - l, b - t);

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        circle.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(11 * density);
        offsetX = offsetY = 1 * density;
    }

    public QBadgeView a(int number) {
        this.number = number;
        badge.invalidateSelf();
        return this;
    }

    public QBadgeView a(float x, float y, boolean isDp) {
        offsetX = isDp ? x * density : x;
        offsetY = isDp ? y * density : y;
        badge.invalidateSelf();
        return this;
    }

    public QBadgeView b(boolean showShadow) {
        if (showShadow) {
            circle.setShadowLayer(2 * density, 0, density, 0x55000000);
        } else {
            circle.clearShadowLayer();
        }
        return this;
    }

    public QBadgeView a(boolean exactMode) {
        exact = exactMode;
        badge.invalidateSelf();
        return this;
    }

    /**
     * Unlike the library's binding, which takes the target out of its parent and puts it in a new
     * container together with the badge, this draws the badge in the target's overlay and leaves
     * the view tree as it is.
     */
    public QBadgeView a(View view) {
        if (target != null) {
            target.getOverlay().remove(badge);
            target.removeOnLayoutChangeListener(follow);
        }
        target = view;
        if (view != null) {
            badge.setBounds(0, 0, view.getWidth(), view.getHeight());
            view.getOverlay().add(badge);
            view.addOnLayoutChangeListener(follow);
            view.invalidate();
        }
        return this;
    }

    private void drawBadge(Canvas canvas) {
        if (number == 0) {
            return;
        }
        String label = number < 0 ? "" : (!exact && number > 99 ? "99+" : String.valueOf(number));
        float radius = number < 0 ? 4 * density : 8 * density;
        float half = Math.max(radius, text.measureText(label) / 2 + 4 * density);
        float cx = badge.getBounds().right - offsetX - half;
        float cy = badge.getBounds().top + offsetY + radius;
        canvas.drawRoundRect(cx - half, cy - radius, cx + half, cy + radius, radius, radius, circle);
        if (!label.isEmpty()) {
            canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
        }
    }
}
