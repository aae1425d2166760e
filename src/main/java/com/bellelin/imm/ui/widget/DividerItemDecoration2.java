package com.bellelin.imm.ui.widget;

import android.content.Context;

import com.bellelin.imm.R;

/**
 * One-pixel grey line between rows, for menus and search results.
 */
public class DividerItemDecoration2 extends DividerItemDecoration {
    public DividerItemDecoration2(Context context, int orientation) {
        super(context, orientation, 1, context.getResources().getColor(R.color.colorWhitePressed));
    }
}
