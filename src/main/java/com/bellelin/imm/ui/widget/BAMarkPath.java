package com.bellelin.imm.ui.widget;

import android.graphics.Color;
import android.graphics.Path;

/**
 * One stroke of the hand-drawing pen, in the colour of the pen it was drawn with.
 */
public class BAMarkPath extends Path {
    /**
     * The pen colours, in the order of the palette.
     */
    public static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};

    public final int color;

    public BAMarkPath(int penType) {
        this.color = COLORS[penType];
    }
}
