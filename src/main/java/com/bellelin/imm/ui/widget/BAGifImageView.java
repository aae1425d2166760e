package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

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

    /**
     * The app's picture resources (placeholders) are still images: shown as drawables without the
     * GIF decoder, whose native library a host may not have.
     */
    @Override
    public void setImageResource(int resId) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }
}
