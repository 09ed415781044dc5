package org.webrtc.ali;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread utility: two background queues, each one thread run in order, and calls on a handler's
 * thread.
 */
public class ThreadUtils {
    /**
     * Daemon threads, so these queues don't keep the process alive. Tasks on one queue run one at
     * a time, in submission order.
     */
    private static final ExecutorService firstQueue = Executors.newSingleThreadExecutor(r -> newDaemon(r, "AliRtcTask"));
    private static final ExecutorService secondQueue = Executors.newSingleThreadExecutor(r -> newDaemon(r, "AliRtcTask2"));

    private static Thread newDaemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Runs the task on the first background queue.
     */
    public static void runInBackground(Runnable task) {
        firstQueue.execute(task);
    }

    /**
     * Runs the task on the second background queue.
     */
    public static void runInSecondBackground(Runnable task) {
        secondQueue.execute(task);
    }

    /**
     * Posts the task to the handler's thread.
     */
    public static void post(Handler handler, Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the callable on the handler's thread and waits for its result; on that thread it runs
     * at once. An exception the callable throws is rethrown here as a RuntimeException.
     */
    public static <T> T invokeUninterruptibly(Handler handler, Callable<T> callable) {
        // On the handler's own thread the call runs inline; posting and waiting there would wait
        // on a task that thread could never reach.
        if (handler.getLooper() == Looper.myLooper()) {
            try {
                return callable.call();
            } catch (Exception e) {
                // Checked and unchecked exceptions are both wrapped, on the inline path too.
                throw new RuntimeException(e);
            }
        }
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                error[0] = e;
            }
            done.countDown();
        });
        boolean interrupted = false;
        // Interrupts don't cut the wait short, so the returned value is always the task's own; the
        // interrupt flag is set again afterwards.
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw new RuntimeException(error[0]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }
}
