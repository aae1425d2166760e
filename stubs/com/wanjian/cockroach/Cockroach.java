// Stand-in for Cockroach (not served), which keeps an app running after an uncaught exception.
// Here it only routes uncaught exceptions of every thread to the given handler, as the default
// uncaught-exception handler; it does not keep the main looper running after a main-thread crash.
package com.wanjian.cockroach;

public final class Cockroach {
    public interface ExceptionHandler {
        void handle(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static void install(final ExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handler.handle(thread, throwable);
            }
        });
    }
}
