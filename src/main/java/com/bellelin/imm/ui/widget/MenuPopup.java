/*
 * Adapts the caller's listener to PopupMenu's listener and forwards setStyle to apply.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The collection screen's name for PopupMenu, with its own listener form.
 */
public class MenuPopup extends PopupMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View clickView, int itemWidth, int itemPosition);
    }

    public void show(Context context, View anchor, List<String> items, final OnMenuItemClickListener listener) {
        // The cast picks PopupMenu's show, since the lambda fits both listener types. itemWidth is
        // the width of the tapped item.
        show(context, anchor, items, (OnItemClickListener) (view, pos, id) -> listener.onMenuItemClick(view, view.getWidth(), pos));
    }

    public void setStyle(Style style) {
        apply(style);
    }
}
