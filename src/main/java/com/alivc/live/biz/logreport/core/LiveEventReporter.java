package com.alivc.live.biz.logreport.core;

import android.content.Context;

import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushConstants;

import org.webrtc.utils.AlivcLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reports a pusher's events. Each event goes to the SDK log as one line: the scene, the event's
 * type and name, the pusher it came from, then its params in key order. Sending the lines to a
 * monitoring server is not part of this build.
 */
public class LiveEventReporter {

    public enum Scene {
        SCENE_PUSH
    }

    private static final String TAG = "LiveEventReporter";

    private final Scene scene;
    /**
     * Volatile, so a report on another thread sees the latest attach or release.
     */
    private volatile String source;

    /** The context is not needed to write to the log. */
    public LiveEventReporter(Context context, Scene scene) {
        this.scene = scene;
    }

    /** Names the pusher and config the following events come from. */
    public void attach(Object pusher, AlivcLivePushConfig config) {
        // The identity hash tells two pushers of the same class apart, as in Name@1b6d3586
        // followed by the resolution; a null pusher clears the source.
        source = pusher == null ? null : pusher.getClass().getSimpleName() + "@"
                + Integer.toHexString(System.identityHashCode(pusher))
                + (config == null ? "" : "/" + config.getResolution());
    }

    public void report(AlivcLivePushConstants.EventType type, String name, Map<String, String> params) {
        StringBuilder line = new StringBuilder();
        line.append('[').append(scene).append("][").append(type).append("][").append(name).append(']');
        if (source != null) {
            line.append(" from ").append(source);
        }
        if (params != null && !params.isEmpty()) {
            // The TreeMap sorts by key, so the same params always log in the same order, whatever
            // the map's own order.
            line.append(' ').append(new TreeMap<>(params));
        }
        AlivcLog.i(TAG, line.toString());
    }

    public void release() {
        source = null;
    }
}
