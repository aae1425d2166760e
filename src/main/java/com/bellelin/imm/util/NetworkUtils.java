/*
 * Thin wrappers over Glide that load a URL or path into an ImageView, optionally with a request
 * listener.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Loading pictures from the web or local paths into views (through Glide).
 */
public class NetworkUtils {

    public static void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        // Uses the view's own context for the Glide request.
        loadImage(view.getContext(), view, url);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadImage(Context context, ImageView view, String url, RequestListener listener) {
        Glide.with(context).load(url).listener(listener).into(view);
    }

    public static void loadImageWithListener(Context context, ImageView view, String url, RequestListener<Object> listener) {
        // The typed listener is passed as a raw type to the overload above, which is why that
        // overload suppresses unchecked warnings.
        loadImage(context, view, url, (RequestListener) listener);
    }
}
