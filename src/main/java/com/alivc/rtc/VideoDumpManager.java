package com.alivc.rtc;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * VideoDumpManager - Simple video dump manager for ARTC SDK
 *
 * Receives encoded frames from dumpFrame() and YUV frames from dumpYuvFrame() and writes them to files.
 * Starts the worker thread on construction, restarts it on demand,
 * and auto-closes after the idle timeout (5 seconds by default).
 */
public class VideoDumpManager {
    /**
     * Only the worker thread touches the file handles and sequenceId after construction; the
     * public methods enqueue frames and read the current paths without locking.
     */
    private static final String TAG = "VideoDumpManager";

    // Configuration
    private static final String BASE_DIR = "/storage/emulated/0/artc_video_dump/";

    /**
     * With the default constructor this is 5000 ms. The worker compares it against the time since
     * the last frame, but only after a 1 second poll comes back empty, so an idle shutdown happens
     * between 5 and about 6 seconds after the last frame.
     */
    private long mIdleTimeoutMs = 0;      // Idle time before auto-close
    /**
     * With the default constructor this is 2000 ms. A forced flush and sync runs only after a
     * frame has arrived and at least this long has passed since the previous forced flush.
     */
    private long mForceFlushIntervalMs = 0;  // Interval between forced flushes
    private String mDumpDir;

    // Thread management
    private ExecutorService dumpExecutor;
    /**
     * The queue is bounded so that a stalled disk cannot grow memory without limit. When it holds
     * 200 frames, offer() fails and the caller drops the frame instead of blocking the capture
     * thread.
     */
    private BlockingQueue<DumpFrame> frameQueue;  // LinkedBlockingQueue with 200 capacity limit
    private static final int QUEUE_SIZE = 200;  // Queue size limit
    private long sequenceId = 0;

    // File handles - Separate dump for encoded streams and YUV frames
    private String currentStreamType;  // h264/h265 for encoded streams
    /**
     * These paths are published to callers by dumpFrame() and dumpYuvFrame() but are written on
     * the worker thread. A caller may see null or the previous session's path, because files are
     * created only when the worker handles a frame.
     */
    private String currentStreamFile;
    private String currentPictureIdFile;
    private String currentYuvDir;
    private String currentYuvInfoFile;
    private FileOutputStream combinedOutputStream;  // Combined stream file
    private PrintWriter pictureIdWriter;            // PictureId mapping file
    private PrintWriter yuvInfoWriter;              // YUV frame info file

    /**
     * Simple frame data holder
     */
    private static class DumpFrame {
        final byte[] data;
        final String format;      // h264, h265, yuv420p
        final long pictureId;
        final int frameType;
        final int width;
        final int height;
        final long timestampMs;
        final boolean isYuv;      // true = YUV sample, false = encoded frame

        DumpFrame(AliRtcEngine.AliRtcVideoEncodedData encodedData, String format) {
            // The pixel buffer is cloned because the frame is written later on the worker thread,
            // after the engine may have reused or changed its own buffer.
            this.data = encodedData.data.clone();  // Copy data
            this.format = format;
            this.pictureId = encodedData.pictureId;
            this.frameType = encodedData.frameType;
            this.width = encodedData.width;
            this.height = encodedData.height;
            // This timestamp records when the frame was queued, not when it was captured, so disk
            // stalls don't shift it but the queue wait is not included.
            this.timestampMs = System.currentTimeMillis();
            this.isYuv = false;
        }

        DumpFrame(AliRtcEngine.AliRtcVideoSample videoSample, String format) {
            this.data = videoSample.data.clone();  // Copy data
            this.format = format;  // yuv420p
            this.pictureId = videoSample.pictureId;
            this.frameType = 0;  // YUV samples have no frame type
            this.width = videoSample.width;
            this.height = videoSample.height;
            this.timestampMs = System.currentTimeMillis();
            this.isYuv = true;
        }
    }

    /**
     * Creates a manager with the default timeouts and dump directory
     */
    public VideoDumpManager() {
        // The arguments are a 5 s idle timeout, a 2 s forced flush interval and the shared
        // external storage dump directory.
        this(5000, 2000, BASE_DIR);
    }

    /**
     * Creates a manager with the given idle timeout, force flush interval and dump directory
     */
    public VideoDumpManager(long idleTimeoutMs, long dumpIntervalMs, String dumpDir) {
        this.mIdleTimeoutMs = idleTimeoutMs;
        this.mForceFlushIntervalMs = dumpIntervalMs;
        // A trailing slash is added because file paths are built by plain string concatenation,
        // for example "dir" becomes "dir/" and then "dir/video_<ms>.h264".
        if (!dumpDir.endsWith("/")) {
            dumpDir += "/";
        }
        this.mDumpDir = dumpDir;
        this.frameQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);  // Use LinkedBlockingQueue with capacity limit
        this.dumpExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "ARTCVideoDumpThread");
            thread.setDaemon(true);  // Daemon thread
            return thread;
        });
        // The worker starts right away, but its idle timer only begins after the first frame,
        // since lastFrameTime stays 0 until then.
        startDumpWorker();
    }

    /**
     * Recreate thread after it has been shutdown (auto-shutdown or forceStop)
     */
    private synchronized void restartWorker() {
        if (!dumpExecutor.isShutdown()) {
            return;  // another caller already restarted the worker
        }
        // Frames left over from a stopped worker are dropped so that a restarted session does not
        // begin with stale data.
        frameQueue.clear();  // clear old backlog
        this.dumpExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "ARTCVideoDumpThread");
            thread.setDaemon(true);
            return thread;
        });
        startDumpWorker();
    }

    /**
     * There is a single consumer loop. It writes frames, shuts itself down after the idle timeout,
     * and flushes from time to time. A failure while writing one frame is logged, and the loop
     * goes on to the next frame.
     */
    private void startDumpWorker() {
        dumpExecutor.submit(() -> {
            long lastFrameTime = 0;
            long lastForceFlushTime = 0;
            boolean needFlush = false;

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Poll frame with timeout
                    DumpFrame frame = frameQueue.poll(1, TimeUnit.SECONDS);
                    // One timestamp is taken per iteration and shared by the idle check and the
                    // flush check.
                    long now = System.currentTimeMillis();

                    if (frame != null) {
                        // Write frame
                        if (frame.isYuv) {
                            writeYuvFrameToFile(frame);
                        } else {
                            writeEncodedFrameToFile(frame);
                        }
                        lastFrameTime = now;
                        needFlush = true;
                    } else {
                        // No frame - check auto-shutdown
                        if (lastFrameTime > 0 && 
                            (now - lastFrameTime) > mIdleTimeoutMs) {
                            Log.i(TAG, "Idle timeout, closing files and shutting down thread");
                            closeAllFiles();
                            // After shutdown(), the next dumpFrame() or dumpYuvFrame() call sees
                            // isShutdown() and starts a new executor and a new set of files.
                            dumpExecutor.shutdown();
                            break;
                        }
                    }

                    // Periodically force flush buffered data to disk
                    if (needFlush && lastFrameTime > 0) {
                        long timeSinceLastFlush = now - lastForceFlushTime;
                        if (timeSinceLastFlush > mForceFlushIntervalMs) {
                            try {
                                forceFlushAll();
                                lastForceFlushTime = now;
                                needFlush = false;
                            } catch (IOException e) {
                                Log.e(TAG, "Force flush failed", e);
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    Log.i(TAG, "Dump worker interrupted");
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "Dump worker error", e);
                }
            }

            // This runs both on idle exit and on interrupt from forceStop(), so the files are
            // closed on every way out of the loop.
            closeAllFiles();
            Log.i(TAG, "Dump worker thread terminated");
        });
    }

    /**
     * Write a YUV frame to its own file
     */
    private void writeYuvFrameToFile(DumpFrame frame) {
        try {
            // Use real pictureId if available, otherwise generate incremental ID
            long effectivePictureId;
            String type;

            // The rule is that a pictureId greater than 0 means a decoded frame. Zero or a
            // negative value means a pre-encode frame whose ID comes from sequenceId.
            if (frame.pictureId > 0) {
                // A positive pictureId marks a decoded frame
                type = "decoded";
            } else {
                // Pre-encode frames use a generated ID
                type = "pre_encode";
            }

            // Open the session first, since a new session resets the counter
            if (needNewYuvSession()) {
                closeYuvFiles();
                createNewYuvSession(type);
            }

            // The increment must come after createNewYuvSession, which resets sequenceId to 0.
            // That way the first generated ID in a session is 1.
            effectivePictureId = (frame.pictureId > 0) ? frame.pictureId : ++sequenceId;

            // File name includes the effective pictureId
            String fileName = String.format("%s_%dx%d_%d.yuv",
                    frame.format, frame.width, frame.height, effectivePictureId);
            String filePath = currentYuvDir + fileName;

            // Each YUV frame gets its own file. If the same pictureId repeats within a session,
            // the earlier file is overwritten.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(frame.data);
                fos.flush();
            }

            // Write frame info using the effective pictureId
            if (yuvInfoWriter != null) {
                yuvInfoWriter.printf("%d,%s,%s,%dx%d,%d,%d%n",
                        effectivePictureId, type, frame.format, frame.width, frame.height,
                        frame.data.length, frame.timestampMs);
                yuvInfoWriter.flush();
            }

        } catch (IOException e) {
            Log.e(TAG, "Write YUV frame failed", e);
            // Closing the session on a write error makes the next YUV frame open a new timestamped
            // directory.
            closeYuvFiles();
        }
    }

    /**
     * Write encoded frame to files (combined stream + pictureId map)
     */
    private void writeEncodedFrameToFile(DumpFrame frame) {
        try {
            if (needNewEncodedFile(frame.format)) {
                closeEncodedFiles();
                createNewEncodedFiles(frame.format);
            }

            // This is reached when file creation failed, for example because mkdirs failed. The
            // frame is dropped, and creation is tried again on the next frame.
            if (combinedOutputStream == null || pictureIdWriter == null) {
                return;
            }

            // Write stream data to combined file
            combinedOutputStream.write(frame.data);
            combinedOutputStream.flush();

            // Write pictureId and frame info
            String frameTypeStr = (frame.frameType == 1) ? "I" : "P";
            pictureIdWriter.printf("%d,%s,%dx%d,%d%n",
                    frame.pictureId, frameTypeStr, frame.width, frame.height, frame.timestampMs);
            pictureIdWriter.flush();

        } catch (IOException e) {
            Log.e(TAG, "Write encoded frame failed", e);
            closeEncodedFiles();
        }
    }

    /**
     * Check if we need new files for encoded stream
     */
    private boolean needNewEncodedFile(String format) {
        // A change between h264 and h265 starts a new file pair, so one stream file never mixes
        // codecs.
        return combinedOutputStream == null || !format.equals(currentStreamType);
    }

    /**
     * Check if we need a new YUV dump session
     */
    private boolean needNewYuvSession() {
        return currentYuvDir == null || yuvInfoWriter == null;
    }

    /**
     * Create new combined stream + pictureId files for encoded stream
     */
    private void createNewEncodedFiles(String format) {
        try {
            File dir = new File(mDumpDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "Failed to create dump directory: " + mDumpDir);
                return;
            }

            // The base name comes from the millisecond clock. Two sessions created in the same
            // millisecond would truncate each other's files, because both open with append set to
            // false.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String fileBaseName = "video_" + timestamp;

            // Combined stream file
            currentStreamFile = mDumpDir + fileBaseName + "." + format;
            combinedOutputStream = new FileOutputStream(currentStreamFile, false);

            // PictureId mapping file
            currentPictureIdFile = mDumpDir + fileBaseName + ".txt";
            pictureIdWriter = new PrintWriter(new FileWriter(currentPictureIdFile, false));
            pictureIdWriter.println("# PictureId,FrameType,Resolution,Timestamp");
            pictureIdWriter.flush();

            currentStreamType = format;
            Log.i(TAG, "Created encoded dump files: " + currentStreamFile);

        } catch (IOException e) {
            Log.e(TAG, "Failed to create encoded dump files", e);
            closeEncodedFiles();
        }
    }

    /**
     * Create new YUV dump session directory with timestamp
     */
    private void createNewYuvSession(String type) {
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The session directory is named "<type>_yuv_<ms>/" under the dump directory. mkdirs
            // also creates the base directory if it is missing.
            currentYuvDir = mDumpDir + type + "_yuv_" + timestamp + "/";

            File dir = new File(currentYuvDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "Failed to create YUV dump directory: " + currentYuvDir);
                return;
            }

            currentYuvInfoFile = currentYuvDir + "frame_info.txt";
            yuvInfoWriter = new PrintWriter(new FileWriter(currentYuvInfoFile, false));
            yuvInfoWriter.println("# FrameId,Type,Format,Resolution,DataSize,Timestamp");
            yuvInfoWriter.flush();

            // The counter is reset per session, so generated IDs restart at 1 in each new
            // directory.
            sequenceId = 0;  // Reset counter per session
            Log.i(TAG, "Created YUV dump session: " + currentYuvDir);

        } catch (IOException e) {
            Log.e(TAG, "Failed to create YUV dump session", e);
            closeYuvFiles();
        }
    }

    /**
     * Force flush all streams
     */
    private void forceFlushAll() throws IOException {
        if (combinedOutputStream != null) {
            combinedOutputStream.flush();
            // sync() pushes the stream file's data to the storage device, not just to the OS
            // cache. PrintWriter offers no descriptor, so the text files are only flushed.
            combinedOutputStream.getFD().sync();  // Force sync to disk
        }
        if (pictureIdWriter != null) {
            pictureIdWriter.flush();
        }
        if (yuvInfoWriter != null) {
            yuvInfoWriter.flush();
        }
    }

    /**
     * Close encoded stream files
     */
    private void closeEncodedFiles() {
        if (combinedOutputStream != null) {
            try {
                combinedOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close encoded file", e);
            }
            // The handle is set to null even if close fails, so needNew*() will report that a new
            // file is needed.
            combinedOutputStream = null;
        }

        if (pictureIdWriter != null) {
            try {
                pictureIdWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close pictureId file", e);
            }
            pictureIdWriter = null;
        }

        if (currentStreamFile != null) {
            Log.i(TAG, "Closed encoded files: " + currentStreamFile);
        }

        currentStreamFile = null;
        currentPictureIdFile = null;
        currentStreamType = null;
    }

    /**
     * Close YUV dump session
     */
    private void closeYuvFiles() {
        if (yuvInfoWriter != null) {
            try {
                yuvInfoWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close YUV info file", e);
            }
            yuvInfoWriter = null;
        }

        if (currentYuvDir != null) {
            Log.i(TAG, "Closed YUV session: " + currentYuvDir);
        }

        currentYuvDir = null;
        currentYuvInfoFile = null;
    }

    /**
     * Close all files and cleanup
     */
    private void closeAllFiles() {
        closeEncodedFiles();
        closeYuvFiles();
    }

    /**
     * Add frame to dump queue (async)
     * Returns stream file path
     */
    public String dumpFrame(AliRtcEngine.AliRtcVideoEncodedData encodedData) {
        // Check if the thread has been shut down, restart if necessary
        if (dumpExecutor.isShutdown()) {
            restartWorker();
        }

        // Format code 14 selects h265. Every other value, including unknown ones, is treated as
        // h264.
        String format = (encodedData.format == 14) ? "h265" : "h264";
        DumpFrame frame = new DumpFrame(encodedData, format);
        if (!frameQueue.offer(frame)) {
            Log.w(TAG, "Frame queue full, dropping encoded frame pictureId: " + encodedData.pictureId);
        }
        // This returns the path as the worker last set it. It may be null until the worker has
        // processed an encoded frame.
        return currentStreamFile;
    }

    /**
     * Add YUV frame to dump queue (async)
     * Returns YUV directory path
     */
    public String dumpYuvFrame(AliRtcEngine.AliRtcVideoSample videoSample) {
        // Check if the thread has been shut down, restart if necessary
        if (dumpExecutor.isShutdown()) {
            restartWorker();
        }

        DumpFrame frame = new DumpFrame(videoSample, "yuv420p");
        if (!frameQueue.offer(frame)) {
            Log.w(TAG, "Frame queue full, dropping YUV frame");
        }
        return currentYuvDir;
    }

    /**
     * Check if dump is active
     */
    public boolean isActive() {
        return !dumpExecutor.isShutdown();
    }

    /**
     * Force stop and cleanup
     */
    public void forceStop() {
        // shutdownNow interrupts the worker. closeAllFiles then also runs on the calling thread,
        // and may run at the same time as the worker's own closeAllFiles.
        if (!dumpExecutor.isShutdown()) {
            dumpExecutor.shutdownNow();
        }
        closeAllFiles();
    }
}
