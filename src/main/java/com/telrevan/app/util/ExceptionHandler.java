package com.telrevan.app.util;

import android.app.Activity;
import android.util.Log;

/**
 * Process-wide handler for uncaught exceptions: logs the throwable with the screen that installed
 * it, then hands it to the handler that was the default before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private static ExceptionHandler mInstance;

    private Activity activity;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static synchronized ExceptionHandler getInstance() {
        if (mInstance == null) {
            mInstance = new ExceptionHandler();
        }
        return mInstance;
    }

    /**
     * Installs this handler as the default. When init runs again, the handler kept as previous is
     * not replaced by this one, so an exception is never handed back to itself.
     */
    public void init(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String screen = activity != null ? activity.getClass().getSimpleName() : "no screen";
        Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " (" + screen + ")", throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
