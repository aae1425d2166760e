package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * Image view of chat pictures and expressions; plays GIFs as well as still images.
 */
public class BAGifImageView extends GifImageView {
    public BAGifImageView(Context context) {
        super(context);
    }

    public BAGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
