package com.alivc.live.biz.manager;

import org.webrtc.utils.AlivcLog;

/**
 * Counts the frames of an external stream and logs their rate once per second of timestamps.
 */
public class StreamFrameCounter {

    private static final String TAG = "StreamFrameCounter";
    private static final long LOG_INTERVAL_MS = 1000;

    private final String name;
    private long frames;
    private long windowFrames;
    private long windowStartPts = -1;

    public StreamFrameCounter(String name) {
        this.name = name;
    }

    public synchronized void reset() {
        frames = 0;
        windowFrames = 0;
        windowStartPts = -1;
    }

    /** @param pts the frame's timestamp, in ms */
    public synchronized void onFrame(long pts) {
        frames++;
        windowFrames++;
        // The first frame only opens the window. E.g. frames at 0, 40, ..., 1000 ms: 26 frames
        // over 1000 ms log 26 fps, by integer division.
        if (windowStartPts < 0) {
            windowStartPts = pts;
        } else if (pts - windowStartPts >= LOG_INTERVAL_MS) {
            AlivcLog.i(TAG, name + ": " + (windowFrames * 1000 / (pts - windowStartPts)) + " fps, "
                    + frames + " frames in all");
            windowFrames = 0;
            windowStartPts = pts;
        }
    }
}
