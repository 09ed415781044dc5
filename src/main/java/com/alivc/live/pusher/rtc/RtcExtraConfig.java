package com.alivc.live.pusher.rtc;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings the engine is built with, from the push config; handed to it as JSON.
 */
class RtcExtraConfig {
    /**
     * Every flag stays false unless the push config sets it.
     */
    boolean useRtsUrl;
    boolean externMainStream;
    boolean audioOnly;
    boolean hardwareEncode;
    boolean h265;
    boolean aacCodec;
    boolean resolution1080p;
    /** The app's own settings, added as they are. */
    final Map<String, String> extras = new HashMap<>();
}
