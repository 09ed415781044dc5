/*
 * Converts a GL texture into a YUV byte array through a native converter, running either on the
 * calling thread or on a dedicated worker thread chosen at construction. initialize, or
 * makeContextBinded which releases first, records the size and context and creates the converter.
 * Reads then dispatch by thread mode: worker reads become ReadTask objects processed one at a time
 * in queue order, and synchronous worker reads block the caller until the task's callback fires.
 * Asynchronous results are posted to the main looper and dropped if release has run by then.
 * release stops the worker or frees the handle directly, and finalize repeats this when release
 * was never called.
 */
package com.alivc.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.aio.keep.CalledByNative;
import com.aliyun.aio.keep.Visible;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@CalledByNative
public class SimpleTextureToYUV {
    private static final String TAG = "SimpleTexture2YUV";

    @Visible
    public enum ReadMode {
        SYNC, ASYNC
    }

    @Visible
    public interface YUVCallback {
        void onYUVReady(byte[] data, boolean success);
    }

    /**
     * Set only in worker-thread mode, and null before initialization, after a failed start and
     * after release.
     */
    private WorkerThread mWorkerThread;
    /**
     * Zero means no usable converter; in worker mode this is a copy of the worker's handle used
     * only for readiness checks, since the worker frees it itself.
     */
    private long mConverterHandle = 0;
    private int mWidth;
    private int mHeight;
    /**
     * Compared in makeContextBinded to skip re-initialization when the same context is bound
     * again.
     */
    private long mLastContextHandle = 0;
    /**
     * Volatile because it is read by callbacks posted to the main looper and by the worker path,
     * while release sets it from another thread.
     */
    private volatile boolean mIsReleased = false;

    // 是否直接在当前线程执行
    private boolean mAttachToCurrentThread = false;
    /**
     * Thread that ran initialize in current-thread mode; direct reads from any other thread are
     * rejected.
     */
    private Thread mCurrentThread = null;

    private native long nativeCreateConverter(long contextHandle, int width, int height);
    private native boolean nativeReadTextureToYUV(long converterHandle, int textureId, byte[] yuvBuffer);
    private native void nativeReleaseConverter(long converterHandle);

    // 检查当前线程是否有 GL context
    private native boolean nativeHasCurrentGLContext();

    // 获取当前线程的 GL context handle
    private native long nativeGetCurrentGLContext();

    /**
     * 构造函数
     * @param attachToCurrentThread true: 直接在调用线程执行; false: 在工作线程执行
     */
    public SimpleTextureToYUV(boolean attachToCurrentThread) {
        this.mAttachToCurrentThread = attachToCurrentThread;
    }

    /**
     * One queued read request, immutable once built so the worker can use it without locking.
     */
    private static class ReadTask {
        final int textureId;
        final ReadMode mode;
        final YUVCallback callback;
        ReadTask(int textureId, ReadMode mode, YUVCallback callback) {
            this.textureId = textureId;
            this.mode = mode;
            this.callback = callback;
        }
    }

    /**
     * Owns the converter in worker mode: creates it under lock, signals the initializing thread,
     * then serves queued reads until stopped, and finally frees the converter on this same thread.
     */
    private class WorkerThread extends Thread {
        private final long contextHandle;
        private final int width;
        private final int height;
        /**
         * initializeOnNewThread waits on this monitor until ready or failed is set.
         */
        final Object lock = new Object();
        /**
         * Typed as Object so the stopToken sentinel can travel through the same queue as ReadTask
         * entries.
         */
        private final BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<>();

        volatile boolean ready = false;
        volatile boolean failed = false;
        volatile boolean stopped = false;
        volatile long converterHandle = 0;

        /**
         * Sentinel recognized by identity, so no ReadTask can be mistaken for it.
         */
        private final Object stopToken = new Object();

        WorkerThread(long contextHandle, int width, int height) {
            super("TextureYUVWorker");
            this.contextHandle = contextHandle;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            Log.i(TAG, "Worker thread started");
            // Creating the converter and setting the flags while holding lock means the waiting
            // initializer, which checks the flags under the same lock, cannot miss the notify.
            synchronized (lock) {
                try {
                    converterHandle = nativeCreateConverter(contextHandle, width, height);
                    if (converterHandle != 0) {
                        ready = true;
                        Log.i(TAG, "Converter initialized in worker thread");
                    } else {
                        failed = true;
                        Log.e(TAG, "Failed to initialize converter");
                    }
                } catch (Exception e) {
                    failed = true;
                    Log.e(TAG, "Exception during converter initialization", e);
                }
                lock.notifyAll();
            }
            // On failure the thread exits straight away; converterHandle is zero, so there is
            // nothing to release.
            if (failed) return;

            while (!stopped) {
                try {
                    // The 100 ms timeout lets the loop recheck stopped even while the queue is
                    // empty; once stopped is set, tasks still queued are not run.
                    Object task = taskQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (task == null) continue;
                    if (task instanceof ReadTask) {
                        processTask((ReadTask) task);
                    } else if (task == stopToken) {
                        break;
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "Worker thread interrupted");
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "Exception in worker thread", e);
                }
            }

            // Released here because the converter was created on this thread with its GL context.
            if (converterHandle != 0) {
                try {
                    nativeReleaseConverter(converterHandle);
                } catch (Exception e) {
                    Log.e(TAG, "Exception during converter release", e);
                }
                converterHandle = 0;
            }
            Log.i(TAG, "Worker thread finished");
        }

        private void processTask(ReadTask task) {
            try {
                // NV12/I420-style size: width*height luma plus half that for chroma, e.g. 640x480
                // gives 307200 + 153600 = 460800 bytes.
                int expected = width * height * 3 / 2;
                byte[] yuv = new byte[expected];
                boolean ok = nativeReadTextureToYUV(converterHandle, task.textureId, yuv);
                // ASYNC hands the result to the main looper; SYNC calls the callback directly on
                // this worker thread, which is how a blocked synchronous reader gets woken.
                if (task.mode == ReadMode.ASYNC) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    final byte[] result = yuv;
                    final boolean success = ok;
                    mainHandler.post(() -> {
                        // mIsReleased is checked at delivery time, so results that arrive after
                        // release are silently dropped.
                        if (!mIsReleased && task.callback != null) {
                            task.callback.onYUVReady(success ? result : null, success);
                        }
                    });
                } else {
                    if (task.callback != null) {
                        task.callback.onYUVReady(ok ? yuv : null, ok);
                    }
                }
            } catch (Exception e) {
                // Failure still produces a callback so a synchronous caller waiting on it is
                // released.
                Log.e(TAG, "Read task failed", e);
                if (task.mode == ReadMode.ASYNC) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        if (!mIsReleased && task.callback != null) {
                            task.callback.onYUVReady(null, false);
                        }
                    });
                } else {
                    if (task.callback != null) {
                        task.callback.onYUVReady(null, false);
                    }
                }
            }
        }

        /**
         * Once stopped, the task is ignored and its callback never fires.
         */
        void enqueue(ReadTask task) {
            if (!stopped) {
                taskQueue.offer(task);
            }
        }

        /**
         * The flag is set before the token is queued, so enqueue rejects new tasks from this point
         * on.
         */
        void stopWorker() {
            stopped = true;
            taskQueue.offer(stopToken);
        }
    }

    // 当前线程模式的初始化
    private boolean initializeOnCurrentThread(long contextHandle) {
        // Recorded so readTextureToYUVDirect can enforce that reads come from this same thread.
        mCurrentThread = Thread.currentThread();
        Log.i(TAG, "Initializing on current thread: " + mCurrentThread.getName());

        // 检查当前线程是否有 GL context
        boolean hasContext = nativeHasCurrentGLContext();
        Log.i(TAG, "Current thread has GL context: " + hasContext);

        // A context already current on this thread takes priority; the passed handle is used only
        // when none is current.
        if (hasContext) {
            // 使用当前 GL context
            long currentContext = nativeGetCurrentGLContext();
            Log.i(TAG, "Using current GL context: 0x" + Long.toHexString(currentContext));

            mConverterHandle = nativeCreateConverter(currentContext, mWidth, mHeight);
        } else {
            // 使用传入的 contextHandle (share context 方式)
            Log.i(TAG, "Creating shared GL context from handle: 0x" + Long.toHexString(contextHandle));

            mConverterHandle = nativeCreateConverter(contextHandle, mWidth, mHeight);
        }

        if (mConverterHandle != 0) {
            Log.i(TAG, String.format("Converter initialized on current thread: %dx%d, handle: 0x%x",
                    mWidth, mHeight, mConverterHandle));
            return true;
        } else {
            Log.e(TAG, "Failed to create converter on current thread");
            return false;
        }
    }

    // 新线程模式的初始化
    private boolean initializeOnNewThread(long contextHandle) {
        mWorkerThread = new WorkerThread(contextHandle, mWidth, mHeight);
        mWorkerThread.start();

        // Each wait is capped at 5 s, but the loop rechecks the flags, so the caller keeps waiting
        // until the worker reports ready or failed.
        synchronized (mWorkerThread.lock) {
            while (!mWorkerThread.ready && !mWorkerThread.failed) {
                try {
                    mWorkerThread.lock.wait(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "Initialization interrupted", e);
                    return false;
                }
            }
        }

        // The worker has already returned on failure, so stopping and joining here only confirms
        // it has exited.
        if (mWorkerThread.failed) {
            mWorkerThread.stopWorker();
            try {
                mWorkerThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWorkerThread = null;
            return false;
        }

        // Copied for the readiness checks in the read paths.
        mConverterHandle = mWorkerThread.converterHandle;
        Log.i(TAG, String.format("Converter initialized on worker thread: %dx%d, handle: 0x%x",
                mWidth, mHeight, mConverterHandle));
        return mConverterHandle != 0;
    }

    public boolean makeContextBinded(long contextHandle, int width, int height) {
        // Only the context handle is compared, so a call with the same context but a new width or
        // height keeps the old size and converter.
        if (contextHandle == mLastContextHandle && mConverterHandle != 0) {
            return true;
        }

        release();
        return initialize(contextHandle, width, height);
    }

    public boolean initialize(long contextHandle, int width, int height) {
        // On rejection no field changes, so an earlier converter state stays as it was.
        if (contextHandle == 0 || width <= 0 || height <= 0) {
            Log.e(TAG, "Invalid parameters for initialization");
            return false;
        }

        mWidth = width;
        mHeight = height;
        mLastContextHandle = contextHandle;
        // Cleared so callbacks posted after this initialization are delivered again.
        mIsReleased = false;

        if (mAttachToCurrentThread) {
            return initializeOnCurrentThread(contextHandle);
        } else {
            return initializeOnNewThread(contextHandle);
        }
    }

    // 当前线程读取 - 直接执行
    private byte[] readTextureToYUVDirect(int textureId) {
        if (mIsReleased || mConverterHandle == 0) {
            Log.w(TAG, "Converter not ready or released");
            return null;
        }

        if (textureId <= 0) {
            Log.e(TAG, "Invalid texture ID: " + textureId);
            return null;
        }

        // 确保在正确的线程调用
        if (Thread.currentThread() != mCurrentThread) {
            Log.e(TAG, "readTextureToYUVDirect called from wrong thread");
            return null;
        }

        try {
            // Same size formula as getYUVBufferSize.
            int expected = mWidth * mHeight * 3 / 2;
            byte[] yuvData = new byte[expected];
            boolean ok = nativeReadTextureToYUV(mConverterHandle, textureId, yuvData);
            if (ok) {
                return yuvData;
            } else {
                Log.e(TAG, "Direct YUV conversion failed");
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in direct YUV conversion", e);
            return null;
        }
    }

    public byte[] readTextureToYUV(int textureId) {
        return readTextureToYUV(textureId, ReadMode.SYNC);
    }

    /**
     * A null callback is refused up front because the async result has no other way back to the
     * caller.
     */
    public void readTextureToYUVAsync(int textureId, YUVCallback callback) {
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null for async mode");
            return;
        }
        readTextureToYUV(textureId, ReadMode.ASYNC, callback);
    }

    // 当前线程读取 - 直接执行，异步模式在主线程回调
    private void readTextureToYUVOnCurrentThread(int textureId, ReadMode mode, YUVCallback callback) {
        // Both branches convert on the calling thread; they differ only in where the callback
        // runs.
        if (mode == ReadMode.SYNC) {
            // 同步模式：直接在当前线程执行并返回
            byte[] result = readTextureToYUVDirect(textureId);
            if (callback != null) {
                callback.onYUVReady(result, result != null);
            }
        } else {
            // 异步模式：在当前线程执行，但回调到主线程
            byte[] result = readTextureToYUVDirect(textureId);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                if (!mIsReleased && callback != null) {
                    callback.onYUVReady(result, result != null);
                }
            });
        }
    }

    // 工作线程读取
    private void readTextureToYUVOnWorkThread(int textureId, ReadMode mode, YUVCallback callback) {
        // These failure callbacks run immediately on the caller's thread, not on the worker or
        // main looper.
        if (mIsReleased || mWorkerThread == null || mConverterHandle == 0) {
            Log.w(TAG, "Converter not ready or released");
            if (callback != null) {
                callback.onYUVReady(null, false);
            }
            return;
        }

        if (textureId <= 0) {
            Log.e(TAG, "Invalid texture ID: " + textureId);
            if (callback != null) {
                callback.onYUVReady(null, false);
            }
            return;
        }

        mWorkerThread.enqueue(new ReadTask(textureId, mode, callback));
    }

    private void readTextureToYUV(int textureId, ReadMode mode, YUVCallback callback) {
        if (mAttachToCurrentThread) {
            readTextureToYUVOnCurrentThread(textureId, mode, callback);
        } else {
            readTextureToYUVOnWorkThread(textureId, mode, callback);
        }
    }

    public byte[] readTextureToYUV(int textureId, ReadMode mode) {
        if (mode == ReadMode.SYNC) {
            if (mAttachToCurrentThread) {
                return readTextureToYUVDirect(textureId);
            } else {
                // Worker-mode synchronous read: single-element arrays let the anonymous callback
                // hand its result back to this frame.
                final Object lock = new Object();
                final byte[][] result = new byte[1][];
                final boolean[] done = new boolean[1];
                done[0] = false;

                readTextureToYUV(textureId, mode, new YUVCallback() {
                    @Override
                    public void onYUVReady(byte[] data, boolean success) {
                        synchronized (lock) {
                            result[0] = success ? data : null;
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                });

                // Each wait lasts at most 5 s, but the loop rechecks done, so the caller stays
                // blocked until the worker invokes the callback.
                synchronized (lock) {
                    while (!done[0]) {
                        try {
                            lock.wait(5000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            Log.e(TAG, "Sync read interrupted", e);
                            return null;
                        }
                    }
                }
                return result[0];
            }
        } else {
            // Async reads need a callback, so they must go through readTextureToYUVAsync.
            throw new IllegalArgumentException("Async mode requires callback");
        }
    }

    public void release() {
        Log.i(TAG, "Releasing converter");
        // Set first so any callback already posted to the main looper is dropped.
        mIsReleased = true;

        if (mAttachToCurrentThread) {
            // 当前线程模式：直接释放
            if (mConverterHandle != 0) {
                try {
                    nativeReleaseConverter(mConverterHandle);
                } catch (Exception e) {
                    Log.e(TAG, "Exception during converter release", e);
                }
                mConverterHandle = 0;
            }
            mCurrentThread = null;
        } else {
            // 工作线程模式：停止工作线程
            if (mWorkerThread != null) {
                // The worker frees its own converter on exit; the join waits at most 3 s for that.
                mWorkerThread.stopWorker();
                try {
                    mWorkerThread.join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.w(TAG, "Release interrupted", e);
                }
                mWorkerThread = null;
            }
            // Cleared even if the join timed out, so the read paths treat the converter as gone.
            mConverterHandle = 0;
        }

        Log.i(TAG, "Converter released");
    }

    public int getYUVBufferSize() {
        return mWidth * mHeight * 3 / 2;
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }

    // 获取当前线程模式
    public boolean isAttachedToCurrentThread() {
        return mAttachToCurrentThread;
    }

    /**
     * In worker mode this only signals the worker to stop without joining; the worker still frees
     * the native converter itself.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (!mIsReleased && mConverterHandle != 0) {
                Log.w(TAG, "SimpleTextureToYUV was not properly released, cleaning up in finalize");
                if (mAttachToCurrentThread) {
                    nativeReleaseConverter(mConverterHandle);
                } else {
                    if (mWorkerThread != null) {
                        mWorkerThread.stopWorker();
                    }
                }
                mConverterHandle = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in finalize", e);
        } finally {
            super.finalize();
        }
    }
}
