/*
 * Replaces VideoCaptureJNI's engine callbacks. Each callback appends a tag to a shared event list,
 * keeps the last frame's ints or the last error code in static fields, and returns 0. Tests call
 * reset before use, then read last, lastFrame and lastErrorCode.
 */
package com.alivc.component.capture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side of VideoCaptureJNI: records the events and frames the capture hands over.
 */
@Implements(value = VideoCaptureJNI.class, isInAndroidSdk = false)
public class EngineCaptureCallbacks {
    static final List<String> events = new ArrayList<>();
    static int[] lastFrame;
    static int lastErrorCode;

    static synchronized void reset() {
        events.clear();
        lastFrame = null;
        // Starts at -1 so a test can tell that no error was reported.
        lastErrorCode = -1;
    }

    static synchronized String last() {
        // An empty list gives an empty string, not null, so equals checks inside polling loops
        // need no null guard.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    @Implementation
    protected synchronized int onStarted() {
        events.add("started");
        return 0;
    }

    @Implementation
    protected synchronized int onStopped() {
        events.add("stopped");
        return 0;
    }

    @Implementation
    protected synchronized int onError(int code, String msg) {
        events.add("error");
        lastErrorCode = code;
        return 0;
    }

    @Implementation
    protected synchronized int onData(byte[] data, long timeNs, int originWidth, int originHeight,
                                      int rotatedWidth, int rotatedHeight, int rotation) {
        events.add("data");
        // Both frame callbacks store six ints: first the byte count or the texture id, then the
        // next five int arguments in call order.
        lastFrame = new int[]{data.length, originWidth, originHeight, rotatedWidth, rotatedHeight, rotation};
        return 0;
    }

    @Implementation
    protected synchronized int onTexture(int tex, long data, int originWidth, int originHeight,
                                         int rotatedWidth, int rotatedHeight, int rotation, float[] matrix) {
        events.add("texture");
        lastFrame = new int[]{tex, originWidth, originHeight, rotatedWidth, rotatedHeight, rotation};
        return 0;
    }
}
