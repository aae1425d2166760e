package com.bellelin.basdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's and the app's background loads one after another on one worker thread; reset
 * drops what is still queued, as on logout.
 */
public class BAHelper {
    private static final BAHelper instance = new BAHelper();
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BAHelper getInstance() {
        return instance;
    }

    public synchronized void post(Runnable task) {
        executor.execute(task);
    }

    public void execute(Runnable task) {
        post(task);
    }

    public synchronized void reset() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
