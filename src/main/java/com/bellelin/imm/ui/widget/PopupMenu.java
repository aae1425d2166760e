package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text items in a bubble above the view that was long-pressed; a tap on an item closes
 * the bubble and reports the item.
 */
public class PopupMenu {

    public interface OnItemClickListener {
        /**
         * @param pos the item's place in the row
         * @param id  the item's index in the list given to show (the same number)
         */
        void onItemClick(View view, int pos, int id);
    }

    /**
     * Look of the bubble: corner radius and item padding in pixels, background colour.
     */
    public static class Style {
        final int cornerRadius;
        final int padding;
        final int color;

        Style(int cornerRadius, int padding, int color) {
            this.cornerRadius = cornerRadius;
            this.padding = padding;
            this.color = color;
        }
    }

    private Context context;
    private PopupWindow window;
    private LinearLayout row;
    private Style style;

    /**
     * Binds the bubble to the anchor: its callers call this when they build the anchor, so the
     * bubble comes up when the anchor is long-pressed.
     */
    public void show(Context context, View anchor, List<String> items, final OnItemClickListener listener) {
        this.context = context;
        anchor.setOnLongClickListener(v -> {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < items.size(); i++) {
                TextView item = new TextView(context);
                item.setText(items.get(i));
                item.setTextColor(Color.WHITE);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                final int index = i;
                item.setOnClickListener(clicked -> {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemClick(clicked, index, index);
                    }
                });
                row.addView(item);
            }
            apply(style != null ? style : createStyle(dp(6), dp(10), Color.DKGRAY));
            window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            window.showAsDropDown(anchor, (anchor.getWidth() - row.getMeasuredWidth()) / 2, -anchor.getHeight() - row.getMeasuredHeight());
            return true;
        });
    }

    public Style createStyle(int cornerRadius, int padding, int color) {
        return new Style(cornerRadius, padding, color);
    }

    /**
     * Applies the style now if the row is up, and keeps it for the next show.
     */
    public void apply(Style style) {
        this.style = style;
        if (row == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.color);
        background.setCornerRadius(style.cornerRadius);
        row.setBackground(background);
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setPadding(style.padding, style.padding, style.padding, style.padding);
        }
    }

    public int dp(float value) {
        float density = context != null ? context.getResources().getDisplayMetrics().density
                : android.content.res.Resources.getSystem().getDisplayMetrics().density;
        return Math.round(value * density);
    }
}
