/*
 * Copies a URL's body into a local file on a worker thread named FileDownloader, and posts every
 * listener call to the main looper. download only starts the thread; fetch does the work. It
 * creates the parent folders, checks the status, streams 8 KB blocks into the file and reports
 * each change of whole percent. A CancellableListener's flag is read before each block is written
 * and again after the copy; once it is set, the partial file is removed and no completion or error
 * is posted.
 */
package com.bellelin.imm.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a local file on a background thread, reporting progress in percent.
 */
public class FileDownloader {

    /** Called on the main thread. */
    public interface DownloadListener2 {
        void onProgress(int percent);

        void onComplete(String path);

        void onError();
    }

    /** A listener whose download stops, reporting nothing more, once cancelled is set. */
    public static abstract class CancellableListener implements DownloadListener2 {
        public volatile boolean cancelled;
    }

    /**
     * Bound to the main looper, so listener calls run on the main thread whichever thread posts
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void download(final String url, final String path, final DownloadListener2 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, path, listener);
            }
        }, "FileDownloader").start();
    }

    private static boolean isCancelled(DownloadListener2 listener) {
        return listener instanceof CancellableListener && ((CancellableListener) listener).cancelled;
    }

    private static void fetch(String url, String path, DownloadListener2 listener) {
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status outside 200–299 is an error, e.g. 404/100 is 4; the exception goes to the
            // catch below, which deletes the file and posts onError.
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length; every block then reports 0 percent, so
            // onProgress(0) is posted once.
            long total = conn.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled(listener)) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // E.g. total 20000 and done 8192 gives 819200/20000, which is 40; multiplying
                    // in long before dividing keeps the fraction from being lost.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final int progress = percent;
                        mainHandler.post(() -> listener.onProgress(progress));
                    }
                }
            }
            // Reached after the streams have closed, so the partial file is no longer held open
            // when it is deleted.
            if (isCancelled(listener)) {
                file.delete();
                return;
            }
            mainHandler.post(() -> listener.onComplete(file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            if (!isCancelled(listener)) {
                mainHandler.post(listener::onError);
            }
        } finally {
            if (conn != null) {
                // Runs on every path, including the return after cancelling.
                conn.disconnect();
            }
        }
    }
}
