/*
 * Supplies the picture picker with Glide-backed loading for full pictures, folder covers and grid
 * cells; getInstance hands out one shared instance.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The picture picker's image engine, through Glide.
 */
public class PictureImageLoader implements ImageEngine {

    private static PictureImageLoader instance;

    /**
     * Created on the first call; synchronized so that threads racing on the first call share one
     * instance.
     */
    public static synchronized PictureImageLoader getInstance() {
        if (instance == null) {
            instance = new PictureImageLoader();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Long pictures show in the plain image view too. */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadImage(context, url, imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // asBitmap decodes a still image, so a folder cover shows a single frame, cropped to a 180
        // px square.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells are 200 px squares, center-cropped.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
