/*
 * Downloads a picture URL into the picture folder under a name made from the URL, reporting
 * success through Callback and failure with a toast.
 */
package com.bellelin.imm.util;

/**
 * Saves a picture from the web into the picture folder.
 */
public class ImageSaver {

    public interface Callback {
        /** Called on the main thread with the saved file's path. */
        void onSaved(String outputPath);
    }

    public static void saveImage(String imageUrl, final Callback callback) {
        // Takes the text after the last slash and cuts it at any '?': ".../a/b.jpg?w=1" gives
        // "b.jpg"; picDir is joined to it without a separator.
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.isEmpty()) {
            name = "image";
        }
        String path = StoragePaths.picDir + System.currentTimeMillis() + "_" + name;
        FileDownloader.download(imageUrl, path, new FileDownloader.DownloadListener2() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete(String path) {
                callback.onSaved(path);
            }

            @Override
            public void onError() {
                // Callback is not called on failure.
                ToastUtils.showToastRes(com.bellelin.imm.R.string.im_text_save_fail);
            }
        });
    }
}
