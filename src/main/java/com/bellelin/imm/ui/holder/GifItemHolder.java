/*
 * Holds a grid cell's GifImageView from the pl.droidsonroids gif library and its info text; bind
 * looks both up and returns a new holder.
 */
package com.bellelin.imm.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.bellelin.imm.R;

import pl.droidsonroids.gif.GifImageView;

public class GifItemHolder {

    public GifImageView image;
    public TextView info;

    public static GifItemHolder bind(View view) {
        GifItemHolder holder = new GifItemHolder();
        holder.image = (GifImageView) view.findViewById(R.id.iv_grid_image);
        holder.info = (TextView) view.findViewById(R.id.tv_grid_info);
        return holder;
    }

}
