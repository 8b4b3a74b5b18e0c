// Stand-in for the Google Analytics v2 SDK's ExceptionReporter, which cannot be had here: it reports
// nothing and hands every uncaught exception to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler next;

    /**
     * Only the wrapped handler is kept; the other arguments are ignored.
     */
    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler next, Context context) {
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
