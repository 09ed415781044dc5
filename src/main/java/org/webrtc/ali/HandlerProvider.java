package org.webrtc.ali;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The audio worker thread's handler, and a join that survives interrupts.
 */
public class HandlerProvider {
    /**
     * Nothing here quits this thread; one worker serves every caller in the process.
     */
    private static Handler workerHandler;

    /** The worker handler, started on first use. */
    public static synchronized Handler getHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("AliRtcAudioWorker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    /**
     * Waits up to timeoutMs for the thread to end, going on waiting when interrupted (the
     * interrupt is restored afterwards). Returns true when the thread has ended.
     */
    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        // The deadline is fixed once, so repeated interrupts don't lengthen the total wait.
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        long remaining = timeoutMs;
        // A timeout of 0 or less never joins, since join(0) would wait forever; the method then
        // only reports whether the thread is alive.
        while (remaining > 0) {
            try {
                thread.join(remaining);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                remaining = deadline - System.currentTimeMillis();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}
