package com.alivc.live.biz.manager;

import com.alivc.live.pusher.AlivcLivePushConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Reports an uncaught exception of the app, while a pusher runs, to its listener, then hands the
 * exception on to the handler that was there before.
 */
public class AlivcLiveCrashManager {

    public interface CrashListener {
        void onReport(AlivcLivePushConstants.EventType eventType, String detail, HashMap<String, String> params);
    }

    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler handler;

    public synchronized void start(final String mode, final CrashListener listener) {
        // A second start while installed is ignored, along with its mode and listener.
        if (handler != null) {
            return;
        }
        // Kept in a final local too, so the installed handler still chains after release clears
        // the field.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        previousHandler = previous;
        handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter stack = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stack));
                HashMap<String, String> params = new HashMap<>();
                params.put("mode", mode);
                params.put("thread", thread.getName());
                params.put("stack", stack.toString());
                try {
                    listener.onReport(AlivcLivePushConstants.EventType.CRASH, String.valueOf(throwable), params);
                } finally {
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Puts back the handler that was there before, unless another one replaced this one since. */
    public synchronized void release() {
        if (handler != null && Thread.getDefaultUncaughtExceptionHandler() == handler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        // Cleared either way, so a later start can install again.
        handler = null;
        previousHandler = null;
    }
}
